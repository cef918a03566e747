/*
 * Stand-in do servidor do painel do provedor, que nao se tem aqui: um servidor HTTP pequeno em
 * 127.0.0.1, na porta 80 (a string ip_dominio) e na 8686 (a lista da grade de canais), que responde
 * so o que o app chama, calculando cada resposta a partir dos seus arquivos em stubs/painel:
 *   usuarios.csv  cpf;senha;limite de conexoes;conexoes abertas
 *   canais.m3u    a lista de canais
 *   extras.csv    nome;url;posicao dos canais que BuscaChannels.php acrescenta
 * Sozinho, da raiz do projeto: java stubs/painel/PainelServidor.java
 */
package painel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PainelServidor {

	static final Path DADOS = Path.of("stubs", "painel");

	/** Demora de cada resposta, em ms, como a de uma rede lenta; os testes a mudam. */
	public static volatile long demora = 0;

	private final HttpServer painel;
	private final HttpServer listas;

	public PainelServidor() throws IOException {
		painel = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		listas = HttpServer.create(new InetSocketAddress("127.0.0.1", 8686), 0);

		painel.createContext("/ativacao/php/mobile/login_cliente.php", troca -> {
			Map<String, String> q = parametros(troca);
			responde(troca, autenticado(q.get("usuario"), q.get("senha")) ? "1" : "0");
		});
		painel.createContext("/webtv/novo/controle_acesso/verifica_conexoes_online.php", troca -> {
			String[] usuario = usuario(parametros(troca).get("usuario"));
			boolean livre = usuario != null && Integer.parseInt(usuario[3]) < Integer.parseInt(usuario[2]);
			responde(troca, livre ? "1" : "0");
		});
		painel.createContext("/lista/cdn.m3u", troca -> responde(troca, Files.readString(DADOS.resolve("canais.m3u"))));
		painel.createContext("/ativacao/php/canais/BuscaChannels.php", troca -> {
			StringBuilder canais = new StringBuilder();
			for (String linha : linhas("extras.csv")) {
				String[] extra = linha.split(";");
				canais.append("#EXTINF:-1,").append(extra[0]).append(extra[1]).append('|').append(extra[2]);
			}
			responde(troca, canais.toString());
		});
		listas.createContext("/get.php", troca -> {
			Map<String, String> q = parametros(troca);
			responde(troca, autenticado(q.get("username"), q.get("password")) ? Files.readString(DADOS.resolve("canais.m3u")) : "");
		});

		painel.start();
		listas.start();
	}

	public void para() {
		painel.stop(0);
		listas.stop(0);
	}

	private static List<String> linhas(String arquivo) throws IOException {
		return Files.readAllLines(DADOS.resolve(arquivo), StandardCharsets.UTF_8);
	}

	private static String[] usuario(String cpf) throws IOException {
		for (String linha : linhas("usuarios.csv")) {
			String[] usuario = linha.split(";");
			if (usuario[0].equals(cpf)) {
				return usuario;
			}
		}
		return null;
	}

	private static boolean autenticado(String cpf, String senha) throws IOException {
		String[] usuario = usuario(cpf);
		return usuario != null && usuario[1].equals(senha);
	}

	private static Map<String, String> parametros(HttpExchange troca) {
		Map<String, String> q = new HashMap<>();
		String consulta = troca.getRequestURI().getRawQuery();
		for (String par : consulta == null ? new String[0] : consulta.split("&")) {
			String[] chaveValor = par.split("=", 2);
			q.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	private static void responde(HttpExchange troca, String corpo) throws IOException {
		try {
			Thread.sleep(demora);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
		troca.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new PainelServidor();
		System.out.println("Painel em http://127.0.0.1 (portas 80 e 8686)");
	}
}
