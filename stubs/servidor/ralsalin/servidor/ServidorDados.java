/*
 * Substituto do servidor de dados do publicador (o que fica atrás de Constantes.URL_BASE e de
 * Constantes.URL_BASE_CONTROLE), que não se alcança aqui. Não faz parte do código do app: é um
 * servidor HTTP pequeno (com.sun.net.httpserver do JDK, só em 127.0.0.1, mais Gson) que responde a
 * cada endpoint que o app chama, calculando a resposta a partir de uma pasta de dados (arquivos
 * JSON simples), como o servidor real faria. O app chega a ele só pelas próprias preferências
 * "url_base" e "url_base_controle" (as duas apontando para getUrlBase(): todos os caminhos vivem
 * num só servidor).
 *
 * Uso: nos testes, ServidorDados.iniciar(pasta, 0) (porta livre), getUrlBase(), parar(); sozinho,
 *   java -cp target/test-classes:<gson.jar> ralsalin.servidor.ServidorDados stubs/dados 8089
 *
 * A pasta é lida a cada pedido (nada fica em cache), então um teste pode reescrever os arquivos
 * entre pedidos.
 *
 * ---------------------------------------------------------------------------------------------
 * Pasta de dados
 * ---------------------------------------------------------------------------------------------
 *   camp.json                  lista de campeonatos, modelo Campeonato:
 *                              [{"Id":1,"Nome":"...","Grupo":"Brasil","Ativo":1,"TempoReal":1}]
 *                              (a ordem dá a ordem das seções de "hoje"; o Nome forma o
 *                              NomeCampeonato de "hoje").
 *   tarefas.json               TarefaApp {"Msg":[...],"Srv":[...]} (Msg: 0 "codigo#texto[#x]",
 *                              1 texto central, 2 TEMPO_PLACAR_RODADA, 3 TEMPO_MINIMO_ANUNCIO,
 *                              4 CONTINUAR_LENDO_PLACAR, 6 RODADA_LER_BRASAO, 7 tempo de anúncio;
 *                              Srv: 0 url base, 1 url controle, 2 url de timeout).
 *   <cp>/tarefas.json          (opcional) substitui tarefas.json para o campeonato <cp>.
 *   meusapps.json              Galeria {"Hash":"...","GaleriaDetail":[{"App","Package",
 *                              "Imagem" (PNG em Base64),"Descricao"}]}; sem Hash, o hash é o SHA-1
 *                              do arquivo.
 *   maisescalados.json         [CartolaMaisEscalados {"Jogador","Posicao","Time","Escudo","Foto",
 *                              "Qtde"}].
 *   <cp>/tudo.json             BrasileiraoTudo do campeonato de id <cp> (o número, ex. "1/tudo.json"):
 *                              "ConfigApp" {"NomesRodada"?, "Vagas", "VagasCair", "Parcial"?,
 *                              "NomeTwitter"?, "Hash"?}, "RodadaLista" [Rodadas],
 *                              "ClassificacaoLista"? [Classificados], "ArtilheiroLista"? [Artilheiros].
 *                              Cada jogo: "Rodada", "Grupo"?, "NomeMandante", "NomeVisitante",
 *                              "UrlEscudoMandante"?, "UrlEscudoVisitante"?, "UrlConfronto" (null:
 *                              jogo ainda sem endereço; sem o campo, o servidor gera um),
 *                              "PlacarMandante", "PlacarVisitante", "Penalty1"?, "Penalty2"?,
 *                              "DataOriginal" ("dd-MM-yyyy", UTC), "Hora" ("HH:mm", UTC),
 *                              "LocalJogo"?. O resto o servidor preenche (ver "tudo" abaixo).
 *                              Datas relativas (para os dados de exemplo não envelhecerem):
 *                              "DataOriginal":"hoje", "hoje+3", "hoje-7" (dias, data UTC do início
 *                              do servidor); "Hora":"inicio-25", "inicio+120" (minutos a partir do
 *                              instante em que o servidor iniciou; define data e hora juntas).
 *   <cp>/temporeal/<chave>.json  Lances do jogo: {"LanceGolDTO":[{"NomeTime","Autor","Momento",
 *                              "Contra","Periodo"}],"LanceCartaoDTO":[{"CartaoTipo" ("A" amarelo,
 *                              outro vermelho),"Momento","NomeTime","Jogador","Periodo"}],
 *                              "LanceSubstituicaoDTO":[{"NomeTime","Jogador" (entra),"Por" (sai),
 *                              "Momento","Periodo"}],"Odds":{"Afiliado","Stake","Cotas":[{"Param"
 *                              ("1","X","2"),"Cota","ResultId"}]}}. Periodo "1 tempo"/"2 tempo",
 *                              Momento o minuto em texto.
 *   <cp>/escalacao/<chave>.json  EscalacaoJogo {"Mandante":[Escalacao],"Visitante":[Escalacao]},
 *                              cada lista com os 11 titulares e o técnico (Posicao "TEC"); Escalacao
 *                              {"Formacao","Posicao","NomeAtleta"} (Formacao basta no primeiro).
 *   img/<arquivo>              imagens servidas em /img/<arquivo> (escudos).
 * <chave> é o UrlConfronto do jogo com "/" trocado por "-" (é o que o app manda em "url").
 * Em qualquer arquivo, o texto {urlBase} vira a url deste servidor (ex. "{urlBase}/img/fla.png").
 *
 * ---------------------------------------------------------------------------------------------
 * Endpoints (GET; caminhos sem diferença de maiúsculas, como no servidor real)
 * ---------------------------------------------------------------------------------------------
 * /api/tabela/camp?cp&vs&id          camp.json ("[]" sem o arquivo).
 * /api/tabela/tudo?cp&vs&tz&lang     o tudo.json de <cp> completado: em cada jogo CampeonatoId,
 *                                    JogoId (cp*1000+posição, se faltar), datas relativas
 *                                    resolvidas, Data ("Qua 10/05/2024"; lang "en"/"es" muda o dia
 *                                    da semana), NomeCampeonato ("<Nome> - <fase>"), Tempo e P do
 *                                    momento (ver TempoRodadas); NomesRodada ("Rodada 1".."Rodada N")
 *                                    se faltar; ClassificacaoLista, se faltar, calculada dos jogos
 *                                    já iniciados (3/1/0 pontos; ordem pontos, vitórias, saldo, gols
 *                                    pró, nome; por Grupo quando os jogos têm Grupo; Variacao =
 *                                    posição antes da última rodada jogada menos a atual;
 *                                    Aproveitamento em %); ArtilheiroLista, se faltar, contada dos
 *                                    gols (sem gol contra) dos arquivos temporeal/ do campeonato;
 *                                    ConfigApp.Hash = o do arquivo ou, sem ele, o SHA-1 dos dados
 *                                    (sem os campos do momento, Tempo e P). 404 sem <cp>/tudo.json.
 * /api/tabela/atualizar?cp&vs&hash   "" (corpo vazio) quando hash == ConfigApp.Hash de "tudo";
 *                                    senão o mesmo corpo de "tudo". 404 sem <cp>/tudo.json.
 * /api/tabela/tarefas?cp&vs          <cp>/tarefas.json ou tarefas.json ("{}" sem nenhum).
 * /api/tabela/hoje?vs&data           os jogos da data "dd-MM-yyyy" (comparada com a DataOriginal
 *                                    UTC; sem data, hoje UTC) de todos os campeonatos com tudo.json,
 *                                    na ordem de camp.json, cada um por horário, completados como
 *                                    em "tudo" (CampeonatoId, NomeCampeonato, Tempo, P...). "[]" sem
 *                                    jogos.
 * /api/temporeal/TempoRodadas?cp     [MomentoJogos] dos jogos de <cp> na janela do app (de 30 min
 *                                    antes do início até 130 min depois): UrlConfronto, placar do
 *                                    jogo nos dados, Momento/P pelo relógio: antes do início 0/0;
 *                                    1º tempo (47 min) minuto 1..47 com P 1; intervalo (15 min) 998
 *                                    com P 1; 2º tempo (49 min) minuto 46..94 com P 2; depois 999
 *                                    com P 2 (o app mostra 998 "IT", 999 "FT", senão "<P>T - <min>").
 * /api/temporeal/TempoReal?cp&url    Lances de <cp>/temporeal/<url>.json, com listas e textos
 *                                    nunca nulos (Contra false); sem o arquivo, Lances vazios.
 * /api/escalacao/escalacao?cp&url    EscalacaoJogo de <cp>/escalacao/<url>.json (Formacao
 *                                    repetida do primeiro); sem o arquivo, as duas listas vazias.
 * /api/app/MaisEscalados             maisescalados.json por Qtde decrescente ("[]" sem o arquivo).
 * /api/apps/meusapps?vs&hash         "" quando hash == Hash da galeria; senão a Galeria com Hash.
 * /api/tabela/contato?cp&vs&id&nome&email&comentario  guarda os campos (decodificados; "+" é
 *                                    espaço) em getContatos() e responde "true".
 * /api/tabela/torcida?cp&timeid&url  guarda em getTorcidas() e responde "true".
 * /img/<arquivo>                     img/<arquivo> da pasta de dados.
 * Todo pedido fica em getPedidos() (caminho?consulta, como chegou).
 */
package ralsalin.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Collator;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServidorDados {

    /** Janela em que o app lê TempoRodadas (Constantes.TEMPO_PLACAR_INI e o 130 do RodadasFragment). */
    public static final int MINUTOS_ANTES = 30;
    public static final int MINUTOS_DEPOIS = 130;
    /** Relógio da partida: 1º tempo com acréscimos, intervalo, 2º tempo com acréscimos. */
    public static final int DURACAO_PRIMEIRO_TEMPO = 47;
    public static final int DURACAO_INTERVALO = 15;
    public static final int DURACAO_SEGUNDO_TEMPO = 49;
    public static final int MOMENTO_INTERVALO = 998;
    public static final int MOMENTO_FIM = 999;

    private static final DateTimeFormatter FMT_DATA = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter FMT_HORA = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter FMT_DATA_HORA = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static final String[] DIAS_PT = {"Seg", "Ter", "Qua", "Qui", "Sex", "Sáb", "Dom"};
    private static final String[] DIAS_EN = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final String[] DIAS_ES = {"Lun", "Mar", "Mié", "Jue", "Vie", "Sáb", "Dom"};

    private final File pastaDados;
    private final HttpServer servidor;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private volatile Clock relogio = Clock.systemUTC();
    /** Instante de referência das datas relativas ("hoje", "inicio±N"). */
    private volatile Instant inicio;
    private volatile boolean mostrarLog = false;

    private final List<Map<String, String>> contatos = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> torcidas = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> pedidos = Collections.synchronizedList(new ArrayList<String>());

    private ServidorDados(File pastaDados, int porta) throws IOException {
        this.pastaDados = pastaDados.getAbsoluteFile();
        this.inicio = relogio.instant().truncatedTo(ChronoUnit.MINUTES);
        this.servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servidor-dados");
            t.setDaemon(true);
            return t;
        });
        servidor.setExecutor(executor);
        servidor.createContext("/", this::tratar);
    }

    /** Inicia o servidor em 127.0.0.1 na porta dada (0 = uma porta livre). */
    public static ServidorDados iniciar(File pastaDados, int porta) throws IOException {
        if (!pastaDados.isDirectory())
            throw new IOException("Pasta de dados não encontrada: " + pastaDados);
        ServidorDados s = new ServidorDados(pastaDados, porta);
        s.servidor.start();
        return s;
    }

    public int getPorta() {
        return servidor.getAddress().getPort();
    }

    public String getUrlBase() {
        return "http://127.0.0.1:" + getPorta();
    }

    public File getPastaDados() {
        return pastaDados;
    }

    public void parar() {
        servidor.stop(0);
        executor.shutdownNow();
    }

    /** Troca o relógio (testes); o instante de referência das datas relativas passa a ser o dele. */
    public void setRelogio(Clock novoRelogio) {
        relogio = novoRelogio;
        inicio = novoRelogio.instant().truncatedTo(ChronoUnit.MINUTES);
    }

    public Instant getInicio() {
        return inicio;
    }

    public void setMostrarLog(boolean mostrar) {
        mostrarLog = mostrar;
    }

    /** Mensagens de contato recebidas: cp, vs, id, nome, email, comentario (decodificados). */
    public List<Map<String, String>> getContatos() {
        synchronized (contatos) {
            return new ArrayList<>(contatos);
        }
    }

    /** Votos de torcida recebidos: cp, timeid, url. */
    public List<Map<String, String>> getTorcidas() {
        synchronized (torcidas) {
            return new ArrayList<>(torcidas);
        }
    }

    /** Todos os pedidos recebidos, "caminho?consulta" como chegaram (sem decodificar). */
    public List<String> getPedidos() {
        synchronized (pedidos) {
            return new ArrayList<>(pedidos);
        }
    }

    public void limparRegistros() {
        contatos.clear();
        torcidas.clear();
        pedidos.clear();
    }

    public static void main(String[] args) throws Exception {
        File pasta = new File(args.length > 0 ? args[0] : "stubs/dados");
        int porta = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        ServidorDados s = iniciar(pasta, porta);
        s.setMostrarLog(true);
        System.out.println("Servidor de dados em " + s.getUrlBase() + " (dados: " + s.getPastaDados() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::parar));
        Thread.currentThread().join();
    }

    // -----------------------------------------------------------------------------------------
    // HTTP
    // -----------------------------------------------------------------------------------------

    private static final class Resposta {
        final int status;
        final byte[] corpo;
        final String tipo;

        Resposta(int status, byte[] corpo, String tipo) {
            this.status = status;
            this.corpo = corpo;
            this.tipo = tipo;
        }

        static Resposta json(String texto) {
            return new Resposta(200, texto.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Resposta vazia() {
            return new Resposta(200, new byte[0], "application/json; charset=utf-8");
        }

        static Resposta erro(int status, String texto) {
            return new Resposta(status, texto.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
    }

    private void tratar(HttpExchange troca) throws IOException {
        String bruto = troca.getRequestURI().getRawPath();
        String consultaBruta = troca.getRequestURI().getRawQuery();
        pedidos.add(bruto + (consultaBruta == null ? "" : "?" + consultaBruta));
        Resposta resposta;
        try {
            if (!"GET".equals(troca.getRequestMethod()) && !"HEAD".equals(troca.getRequestMethod()))
                resposta = Resposta.erro(405, "Só GET");
            else
                resposta = rotear(bruto, lerConsulta(consultaBruta));
        } catch (Exception e) {
            e.printStackTrace();
            resposta = Resposta.erro(500, "Falha no servidor de dados: " + e);
        }
        if (mostrarLog)
            System.out.println(resposta.status + " " + bruto + (consultaBruta == null ? "" : "?" + consultaBruta)
                    + " (" + resposta.corpo.length + " bytes)");
        troca.getResponseHeaders().set("Content-Type", resposta.tipo);
        boolean semCorpo = resposta.corpo.length == 0 || "HEAD".equals(troca.getRequestMethod());
        troca.sendResponseHeaders(resposta.status, semCorpo ? -1 : resposta.corpo.length);
        if (!semCorpo) {
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(resposta.corpo);
            }
        }
        troca.close();
    }

    private Resposta rotear(String caminhoBruto, Map<String, String> q) throws IOException {
        String caminho = decodificar(caminhoBruto);
        if (caminho.startsWith("/img/"))
            return imagem(caminho.substring("/img/".length()));
        String rota = caminho.toLowerCase(Locale.ROOT);
        while (rota.endsWith("/") && rota.length() > 1)
            rota = rota.substring(0, rota.length() - 1);
        switch (rota) {
            case "/api/tabela/camp":
                return campeonatos();
            case "/api/tabela/tudo":
                return tudo(q);
            case "/api/tabela/atualizar":
                return atualizar(q);
            case "/api/tabela/tarefas":
                return tarefas(q);
            case "/api/tabela/hoje":
                return hoje(q);
            case "/api/tabela/contato":
                return contato(q);
            case "/api/tabela/torcida":
                return torcida(q);
            case "/api/temporeal/temporodadas":
                return tempoRodadas(q);
            case "/api/temporeal/temporeal":
                return tempoReal(q);
            case "/api/escalacao/escalacao":
                return escalacao(q);
            case "/api/app/maisescalados":
                return maisEscalados();
            case "/api/apps/meusapps":
                return meusApps(q);
            default:
                return Resposta.erro(404, "Endpoint desconhecido: " + caminho);
        }
    }

    // -----------------------------------------------------------------------------------------
    // Endpoints
    // -----------------------------------------------------------------------------------------

    private Resposta campeonatos() throws IOException {
        JsonElement camp = lerJson(new File(pastaDados, "camp.json"));
        if (camp == null || !camp.isJsonArray())
            return Resposta.json("[]");
        return Resposta.json(gson.toJson(camp));
    }

    private Resposta tudo(Map<String, String> q) throws IOException {
        Integer cp = inteiro(q.get("cp"));
        JsonObject tudo = cp == null ? null : montarTudo(cp, q.get("lang"));
        if (tudo == null)
            return Resposta.erro(404, "Campeonato sem dados: " + q.get("cp"));
        return Resposta.json(gson.toJson(tudo));
    }

    private Resposta atualizar(Map<String, String> q) throws IOException {
        Integer cp = inteiro(q.get("cp"));
        JsonObject tudo = cp == null ? null : montarTudo(cp, q.get("lang"));
        if (tudo == null)
            return Resposta.erro(404, "Campeonato sem dados: " + q.get("cp"));
        String hashDados = texto(tudo.getAsJsonObject("ConfigApp"), "Hash");
        String hashApp = q.get("hash");
        if (hashApp != null && hashApp.equals(hashDados))
            return Resposta.vazia();
        return Resposta.json(gson.toJson(tudo));
    }

    private Resposta tarefas(Map<String, String> q) throws IOException {
        Integer cp = inteiro(q.get("cp"));
        JsonElement tarefas = null;
        if (cp != null)
            tarefas = lerJson(new File(pastaCampeonato(cp), "tarefas.json"));
        if (tarefas == null)
            tarefas = lerJson(new File(pastaDados, "tarefas.json"));
        if (tarefas == null || !tarefas.isJsonObject())
            return Resposta.json("{}");
        JsonObject t = tarefas.getAsJsonObject();
        if (!t.has("Msg") || !t.get("Msg").isJsonArray())
            t.add("Msg", new JsonArray());
        if (!t.has("Srv") || !t.get("Srv").isJsonArray())
            t.add("Srv", new JsonArray());
        return Resposta.json(gson.toJson(t));
    }

    private Resposta hoje(Map<String, String> q) throws IOException {
        String dataPedida = q.get("data");
        LocalDate data;
        try {
            data = dataPedida == null || dataPedida.isEmpty()
                    ? LocalDate.ofInstant(agora(), ZoneOffset.UTC)
                    : LocalDate.parse(dataPedida.trim(), FMT_DATA);
        } catch (Exception e) {
            return Resposta.json("[]");
        }
        String dataTexto = data.format(FMT_DATA);
        JsonArray resultado = new JsonArray();
        for (int cp : campeonatosComDados()) {
            JsonObject tudo = montarTudo(cp, q.get("lang"));
            if (tudo == null)
                continue;
            List<JsonObject> doDia = new ArrayList<>();
            for (JsonElement e : tudo.getAsJsonArray("RodadaLista")) {
                JsonObject jogo = e.getAsJsonObject();
                if (dataTexto.equals(texto(jogo, "DataOriginal")))
                    doDia.add(jogo);
            }
            doDia.sort(Comparator.comparing(j -> {
                Instant i = inicioJogo(j);
                return i == null ? Instant.MAX : i;
            }));
            for (JsonObject jogo : doDia)
                resultado.add(jogo);
        }
        return Resposta.json(gson.toJson(resultado));
    }

    private Resposta tempoRodadas(Map<String, String> q) throws IOException {
        Integer cp = inteiro(q.get("cp"));
        JsonArray resultado = new JsonArray();
        JsonObject dados = cp == null ? null : lerTudoResolvido(cp);
        if (dados == null)
            return Resposta.json("[]");
        Instant agora = agora();
        for (JsonElement e : dados.getAsJsonArray("RodadaLista")) {
            JsonObject jogo = e.getAsJsonObject();
            Instant inicioJogo = inicioJogo(jogo);
            if (inicioJogo == null)
                continue;
            long minutos = minutosDesde(inicioJogo, agora);
            if (minutos < -MINUTOS_ANTES || minutos > MINUTOS_DEPOIS)
                continue;
            int[] momento = momento(minutos);
            JsonObject m = new JsonObject();
            m.addProperty("UrlConfronto", texto(jogo, "UrlConfronto"));
            m.addProperty("Momento", momento[0]);
            m.addProperty("P", momento[1]);
            m.addProperty("PlacarMandante", inteiro(jogo, "PlacarMandante"));
            m.addProperty("PlacarVisitante", inteiro(jogo, "PlacarVisitante"));
            resultado.add(m);
        }
        return Resposta.json(gson.toJson(resultado));
    }

    private Resposta tempoReal(Map<String, String> q) throws IOException {
        JsonObject lances = new JsonObject();
        JsonElement lido = lerArquivoJogo(q, "temporeal");
        JsonObject origem = lido != null && lido.isJsonObject() ? lido.getAsJsonObject() : new JsonObject();
        lances.add("LanceGolDTO", normalizarLista(origem.get("LanceGolDTO"),
                new String[]{"NomeTime", "Autor", "Momento", "Periodo"}, true));
        lances.add("LanceCartaoDTO", normalizarLista(origem.get("LanceCartaoDTO"),
                new String[]{"CartaoTipo", "Momento", "NomeTime", "Jogador", "Periodo"}, false));
        lances.add("LanceSubstituicaoDTO", normalizarLista(origem.get("LanceSubstituicaoDTO"),
                new String[]{"NomeTime", "Por", "Jogador", "Momento", "Periodo"}, false));
        JsonObject odds = origem.has("Odds") && origem.get("Odds").isJsonObject()
                ? origem.getAsJsonObject("Odds") : new JsonObject();
        JsonObject oddsSaida = new JsonObject();
        oddsSaida.addProperty("Afiliado", texto(odds, "Afiliado"));
        oddsSaida.addProperty("Stake", texto(odds, "Stake"));
        oddsSaida.add("Cotas", normalizarLista(odds.get("Cotas"), new String[]{"Param", "Cota", "ResultId"}, false));
        lances.add("Odds", oddsSaida);
        return Resposta.json(gson.toJson(lances));
    }

    private Resposta escalacao(Map<String, String> q) throws IOException {
        JsonElement lido = lerArquivoJogo(q, "escalacao");
        JsonObject origem = lido != null && lido.isJsonObject() ? lido.getAsJsonObject() : new JsonObject();
        JsonObject saida = new JsonObject();
        for (String lado : new String[]{"Mandante", "Visitante"}) {
            JsonArray lista = normalizarLista(origem.get(lado), new String[]{"Formacao", "Posicao", "NomeAtleta"}, false);
            String formacao = lista.size() > 0 ? texto(lista.get(0).getAsJsonObject(), "Formacao") : "";
            for (JsonElement e : lista) {
                JsonObject jogador = e.getAsJsonObject();
                if (texto(jogador, "Formacao").isEmpty())
                    jogador.addProperty("Formacao", formacao);
            }
            if (lista.size() > 0 && lista.size() < 11)
                System.out.println("Aviso: escalação com menos de 11 nomes (" + lado + "): " + q.get("url"));
            saida.add(lado, lista);
        }
        return Resposta.json(gson.toJson(saida));
    }

    private Resposta maisEscalados() throws IOException {
        JsonElement lido = lerJson(new File(pastaDados, "maisescalados.json"));
        if (lido == null || !lido.isJsonArray())
            return Resposta.json("[]");
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : lido.getAsJsonArray())
            if (e.isJsonObject())
                lista.add(e.getAsJsonObject());
        lista.sort((a, b) -> Integer.compare(inteiro(b, "Qtde"), inteiro(a, "Qtde")));
        JsonArray saida = new JsonArray();
        lista.forEach(saida::add);
        return Resposta.json(gson.toJson(saida));
    }

    private Resposta meusApps(Map<String, String> q) throws IOException {
        File arquivo = new File(pastaDados, "meusapps.json");
        JsonElement lido = lerJson(arquivo);
        if (lido == null || !lido.isJsonObject())
            return Resposta.erro(404, "Sem meusapps.json");
        JsonObject galeria = lido.getAsJsonObject();
        String hash = texto(galeria, "Hash");
        if (hash.isEmpty()) {
            hash = sha1(Files.readAllBytes(arquivo.toPath()));
            galeria.addProperty("Hash", hash);
        }
        if (hash.equals(q.get("hash")))
            return Resposta.vazia();
        if (!galeria.has("GaleriaDetail") || !galeria.get("GaleriaDetail").isJsonArray())
            galeria.add("GaleriaDetail", new JsonArray());
        return Resposta.json(gson.toJson(galeria));
    }

    private Resposta contato(Map<String, String> q) {
        Map<String, String> registro = new LinkedHashMap<>();
        for (String campo : new String[]{"cp", "vs", "id", "nome", "email", "comentario"})
            registro.put(campo, q.getOrDefault(campo, ""));
        contatos.add(registro);
        if (mostrarLog)
            System.out.println("Contato recebido: " + registro);
        return Resposta.json("true");
    }

    private Resposta torcida(Map<String, String> q) {
        Map<String, String> registro = new LinkedHashMap<>();
        for (String campo : new String[]{"cp", "timeid", "url"})
            registro.put(campo, q.getOrDefault(campo, ""));
        torcidas.add(registro);
        return Resposta.json("true");
    }

    private Resposta imagem(String nome) throws IOException {
        if (!nomeSeguro(nome))
            return Resposta.erro(404, "Imagem inválida");
        File arquivo = new File(new File(pastaDados, "img"), nome);
        if (!arquivo.isFile())
            return Resposta.erro(404, "Imagem não encontrada: " + nome);
        String n = nome.toLowerCase(Locale.ROOT);
        String tipo = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Resposta(200, Files.readAllBytes(arquivo.toPath()), tipo);
    }

    // -----------------------------------------------------------------------------------------
    // Dados do campeonato
    // -----------------------------------------------------------------------------------------

    private File pastaCampeonato(int cp) {
        return new File(pastaDados, String.valueOf(cp));
    }

    /** Ids com <cp>/tudo.json: primeiro na ordem de camp.json, depois os outros em ordem numérica. */
    private List<Integer> campeonatosComDados() throws IOException {
        Set<Integer> ids = new LinkedHashSet<>();
        JsonElement camp = lerJson(new File(pastaDados, "camp.json"));
        if (camp != null && camp.isJsonArray())
            for (JsonElement e : camp.getAsJsonArray())
                if (e.isJsonObject() && e.getAsJsonObject().has("Id"))
                    ids.add(e.getAsJsonObject().get("Id").getAsInt());
        List<Integer> outros = new ArrayList<>();
        File[] pastas = pastaDados.listFiles(File::isDirectory);
        if (pastas != null)
            for (File p : pastas)
                if (p.getName().matches("-?\\d+"))
                    outros.add(Integer.parseInt(p.getName()));
        Collections.sort(outros);
        ids.addAll(outros);
        List<Integer> resultado = new ArrayList<>();
        for (int id : ids)
            if (new File(pastaCampeonato(id), "tudo.json").isFile())
                resultado.add(id);
        return resultado;
    }

    private String nomeCampeonato(int cp) throws IOException {
        JsonElement camp = lerJson(new File(pastaDados, "camp.json"));
        if (camp != null && camp.isJsonArray())
            for (JsonElement e : camp.getAsJsonArray())
                if (e.isJsonObject() && e.getAsJsonObject().has("Id") && e.getAsJsonObject().get("Id").getAsInt() == cp) {
                    String nome = texto(e.getAsJsonObject(), "Nome");
                    if (!nome.isEmpty())
                        return nome;
                }
        return "Campeonato " + cp;
    }

    /**
     * tudo.json com as datas relativas resolvidas e os campos fixos de cada jogo completados
     * (sem Data, Tempo e P, que dependem do idioma e do relógio). null sem o arquivo.
     */
    private JsonObject lerTudoResolvido(int cp) throws IOException {
        JsonElement lido = lerJson(new File(pastaCampeonato(cp), "tudo.json"));
        if (lido == null || !lido.isJsonObject())
            return null;
        JsonObject tudo = lido.getAsJsonObject();
        JsonObject config = tudo.has("ConfigApp") && tudo.get("ConfigApp").isJsonObject()
                ? tudo.getAsJsonObject("ConfigApp") : new JsonObject();
        tudo.add("ConfigApp", config);
        JsonArray jogos = tudo.has("RodadaLista") && tudo.get("RodadaLista").isJsonArray()
                ? tudo.getAsJsonArray("RodadaLista") : new JsonArray();
        tudo.add("RodadaLista", jogos);

        int maiorRodada = 0;
        for (JsonElement e : jogos)
            maiorRodada = Math.max(maiorRodada, inteiro(e.getAsJsonObject(), "Rodada"));
        if (!config.has("NomesRodada") || !config.get("NomesRodada").isJsonArray()
                || config.getAsJsonArray("NomesRodada").size() == 0) {
            JsonArray nomes = new JsonArray();
            for (int r = 1; r <= maiorRodada; r++)
                nomes.add("Rodada " + r);
            config.add("NomesRodada", nomes);
        }
        for (String campo : new String[]{"Vagas", "VagasCair"})
            if (!config.has(campo))
                config.addProperty(campo, 0);
        if (!config.has("Parcial"))
            config.addProperty("Parcial", false);
        if (!config.has("NomeTwitter"))
            config.addProperty("NomeTwitter", "");

        String nomeCamp = nomeCampeonato(cp);
        JsonArray nomesRodada = config.getAsJsonArray("NomesRodada");
        for (int i = 0; i < jogos.size(); i++) {
            JsonObject jogo = jogos.get(i).getAsJsonObject();
            resolverDataRelativa(jogo);
            jogo.addProperty("CampeonatoId", cp);
            if (inteiro(jogo, "JogoId") == 0)
                jogo.addProperty("JogoId", cp * 1000 + i + 1);
            for (String campo : new String[]{"Grupo", "NomeMandante", "NomeVisitante", "UrlEscudoMandante",
                    "UrlEscudoVisitante", "DataOriginal", "Hora", "LocalJogo"})
                jogo.addProperty(campo, texto(jogo, campo));
            for (String campo : new String[]{"Rodada", "PlacarMandante", "PlacarVisitante", "Penalty1", "Penalty2"})
                jogo.addProperty(campo, inteiro(jogo, campo));
            if (!(jogo.get("UrlConfronto") instanceof JsonNull) && texto(jogo, "UrlConfronto").isEmpty())
                jogo.addProperty("UrlConfronto", "cp" + cp + "-r" + inteiro(jogo, "Rodada") + "-"
                        + chave(texto(jogo, "NomeMandante")) + "-x-" + chave(texto(jogo, "NomeVisitante")));
            if (texto(jogo, "NomeCampeonato").isEmpty()) {
                String fase = texto(jogo, "Grupo");
                int rodada = inteiro(jogo, "Rodada");
                if (fase.isEmpty())
                    fase = rodada >= 1 && rodada <= nomesRodada.size() ? nomesRodada.get(rodada - 1).getAsString()
                            : "Rodada " + rodada;
                // O app corta o nome no último "-" (HojeFragment): a fase não pode ter um.
                jogo.addProperty("NomeCampeonato", nomeCamp + " - " + fase.replace('-', '–'));
            }
        }
        return tudo;
    }

    /** O "tudo" que o servidor responde (ver o cabeçalho), ou null sem dados. */
    private JsonObject montarTudo(int cp, String idioma) throws IOException {
        JsonObject tudo = lerTudoResolvido(cp);
        if (tudo == null)
            return null;
        JsonArray jogos = tudo.getAsJsonArray("RodadaLista");
        Instant agora = agora();

        if (!tudo.has("ClassificacaoLista") || !tudo.get("ClassificacaoLista").isJsonArray())
            tudo.add("ClassificacaoLista", calcularClassificacao(jogos, agora));
        if (!tudo.has("ArtilheiroLista") || !tudo.get("ArtilheiroLista").isJsonArray())
            tudo.add("ArtilheiroLista", calcularArtilheiros(cp, jogos));

        JsonObject config = tudo.getAsJsonObject("ConfigApp");
        if (texto(config, "Hash").isEmpty()) {
            config.remove("Hash");
            config.addProperty("Hash", sha1(gson.toJson(tudo).getBytes(StandardCharsets.UTF_8)));
        }

        String[] dias = "en".equalsIgnoreCase(idioma) ? DIAS_EN : "es".equalsIgnoreCase(idioma) ? DIAS_ES : DIAS_PT;
        for (JsonElement e : jogos) {
            JsonObject jogo = e.getAsJsonObject();
            if (texto(jogo, "Data").isEmpty()) {
                try {
                    LocalDate d = LocalDate.parse(texto(jogo, "DataOriginal"), FMT_DATA);
                    jogo.addProperty("Data", dias[d.getDayOfWeek().getValue() - 1] + " "
                            + d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
                } catch (Exception ex) {
                    jogo.addProperty("Data", "");
                }
            }
            Instant inicioJogo = inicioJogo(jogo);
            int[] momento = inicioJogo == null ? new int[]{0, 0} : momento(minutosDesde(inicioJogo, agora));
            jogo.addProperty("Tempo", momento[0]);
            jogo.addProperty("P", momento[1]);
        }
        return tudo;
    }

    /** {Momento, P} de um jogo a tantos minutos do início (negativo: ainda não começou). */
    static int[] momento(long minutos) {
        if (minutos < 0)
            return new int[]{0, 0};
        if (minutos < DURACAO_PRIMEIRO_TEMPO)
            return new int[]{(int) minutos + 1, 1};
        long depoisPrimeiro = minutos - DURACAO_PRIMEIRO_TEMPO;
        if (depoisPrimeiro < DURACAO_INTERVALO)
            return new int[]{MOMENTO_INTERVALO, 1};
        long noSegundo = depoisPrimeiro - DURACAO_INTERVALO;
        if (noSegundo < DURACAO_SEGUNDO_TEMPO)
            return new int[]{46 + (int) noSegundo, 2};
        return new int[]{MOMENTO_FIM, 2};
    }

    private static long minutosDesde(Instant inicioJogo, Instant agora) {
        return Math.floorDiv(agora.toEpochMilli() - inicioJogo.toEpochMilli(), 60_000L);
    }

    /** Início do jogo (DataOriginal + Hora em UTC; sem Hora, 16:00 como no app), ou null. */
    private static Instant inicioJogo(JsonObject jogo) {
        String data = texto(jogo, "DataOriginal");
        String hora = texto(jogo, "Hora").replace('h', ':');
        if (hora.isEmpty())
            hora = "16:00";
        try {
            return LocalDateTime.parse(data + " " + hora, FMT_DATA_HORA).toInstant(ZoneOffset.UTC);
        } catch (Exception e) {
            return null;
        }
    }

    /** Troca "hoje±N" em DataOriginal e "inicio±N" em Hora pelas datas que representam. */
    private void resolverDataRelativa(JsonObject jogo) {
        String hora = texto(jogo, "Hora").trim();
        if (hora.startsWith("inicio")) {
            long minutos = deslocamento(hora.substring("inicio".length()));
            LocalDateTime quando = LocalDateTime.ofInstant(inicio.plus(minutos, ChronoUnit.MINUTES), ZoneOffset.UTC);
            jogo.addProperty("DataOriginal", quando.format(FMT_DATA));
            jogo.addProperty("Hora", quando.format(FMT_HORA));
            return;
        }
        String data = texto(jogo, "DataOriginal").trim();
        if (data.startsWith("hoje")) {
            long dias = deslocamento(data.substring("hoje".length()));
            LocalDate dia = LocalDate.ofInstant(inicio, ZoneOffset.UTC).plusDays(dias);
            jogo.addProperty("DataOriginal", dia.format(FMT_DATA));
        }
    }

    private static long deslocamento(String texto) {
        String t = texto.replace(" ", "");
        if (t.isEmpty())
            return 0;
        return Long.parseLong(t.startsWith("+") ? t.substring(1) : t);
    }

    // -----------------------------------------------------------------------------------------
    // Classificação e artilheiros
    // -----------------------------------------------------------------------------------------

    private static final class Linha {
        final String nome;
        final String grupo;
        String escudo = "";
        int jogos, vitorias, empates, derrotas, golsPro, golsContra;

        Linha(String nome, String grupo) {
            this.nome = nome;
            this.grupo = grupo;
        }

        int pontos() {
            return vitorias * 3 + empates;
        }
    }

    /** Classificação dos jogos já iniciados (placar atual), por grupo quando os jogos têm Grupo. */
    private JsonArray calcularClassificacao(JsonArray jogos, Instant agora) {
        boolean porGrupo = false;
        for (JsonElement e : jogos)
            if (!texto(e.getAsJsonObject(), "Grupo").isEmpty())
                porGrupo = true;

        List<JsonObject> validos = new ArrayList<>();
        int ultimaRodada = 0;
        for (JsonElement e : jogos) {
            JsonObject jogo = e.getAsJsonObject();
            if (porGrupo && texto(jogo, "Grupo").isEmpty())
                continue;
            validos.add(jogo);
            Instant inicioJogo = inicioJogo(jogo);
            if (inicioJogo != null && !inicioJogo.isAfter(agora))
                ultimaRodada = Math.max(ultimaRodada, inteiro(jogo, "Rodada"));
        }

        Map<String, List<Linha>> atual = tabela(validos, agora, Integer.MAX_VALUE, porGrupo);
        Map<String, List<Linha>> anterior = ultimaRodada > 1 ? tabela(validos, agora, ultimaRodada - 1, porGrupo) : null;

        JsonArray resultado = new JsonArray();
        for (Map.Entry<String, List<Linha>> grupo : atual.entrySet()) {
            List<Linha> linhas = grupo.getValue();
            List<String> posicoesAntes = new ArrayList<>();
            if (anterior != null && anterior.containsKey(grupo.getKey()))
                for (Linha l : anterior.get(grupo.getKey()))
                    posicoesAntes.add(l.nome);
            for (int i = 0; i < linhas.size(); i++) {
                Linha l = linhas.get(i);
                int antes = posicoesAntes.indexOf(l.nome);
                JsonObject c = new JsonObject();
                c.addProperty("Nome", l.nome);
                c.addProperty("Grupo", l.grupo);
                c.addProperty("UrlEscudo", l.escudo);
                c.addProperty("PontosGanho", l.pontos());
                c.addProperty("Jogos", l.jogos);
                c.addProperty("Vitoria", l.vitorias);
                c.addProperty("Empate", l.empates);
                c.addProperty("Derrota", l.derrotas);
                c.addProperty("GolsPro", l.golsPro);
                c.addProperty("GolsContra", l.golsContra);
                c.addProperty("SaldoGols", l.golsPro - l.golsContra);
                c.addProperty("Aproveitamento", l.jogos == 0 ? 0.0
                        : Math.round(l.pontos() * 1000.0 / (l.jogos * 3)) / 10.0);
                c.addProperty("Variacao", antes < 0 ? 0 : antes - i);
                resultado.add(c);
            }
        }
        return resultado;
    }

    /** Tabela por grupo ("" sem grupos), contando os jogos iniciados até a rodada dada. */
    private Map<String, List<Linha>> tabela(List<JsonObject> jogos, Instant agora, int ateRodada, boolean porGrupo) {
        Map<String, Linha> times = new LinkedHashMap<>();
        for (JsonObject jogo : jogos) {
            String grupo = porGrupo ? texto(jogo, "Grupo") : "";
            Linha m = times.computeIfAbsent(texto(jogo, "NomeMandante"), n -> new Linha(n, grupo));
            Linha v = times.computeIfAbsent(texto(jogo, "NomeVisitante"), n -> new Linha(n, grupo));
            if (m.escudo.isEmpty())
                m.escudo = texto(jogo, "UrlEscudoMandante");
            if (v.escudo.isEmpty())
                v.escudo = texto(jogo, "UrlEscudoVisitante");
            Instant inicioJogo = inicioJogo(jogo);
            if (inicioJogo == null || inicioJogo.isAfter(agora) || inteiro(jogo, "Rodada") > ateRodada)
                continue;
            int gm = inteiro(jogo, "PlacarMandante");
            int gv = inteiro(jogo, "PlacarVisitante");
            m.jogos++;
            v.jogos++;
            m.golsPro += gm;
            m.golsContra += gv;
            v.golsPro += gv;
            v.golsContra += gm;
            if (gm > gv) {
                m.vitorias++;
                v.derrotas++;
            } else if (gm < gv) {
                v.vitorias++;
                m.derrotas++;
            } else {
                m.empates++;
                v.empates++;
            }
        }
        Collator collator = Collator.getInstance(new Locale("pt", "BR"));
        Comparator<Linha> ordem = Comparator.comparingInt(Linha::pontos).reversed()
                .thenComparing(Comparator.comparingInt((Linha l) -> l.vitorias).reversed())
                .thenComparing(Comparator.comparingInt((Linha l) -> l.golsPro - l.golsContra).reversed())
                .thenComparing(Comparator.comparingInt((Linha l) -> l.golsPro).reversed())
                .thenComparing((a, b) -> collator.compare(a.nome, b.nome));
        Map<String, List<Linha>> grupos = new LinkedHashMap<>();
        for (Linha l : times.values())
            grupos.computeIfAbsent(l.grupo, g -> new ArrayList<>()).add(l);
        for (List<Linha> lista : grupos.values())
            lista.sort(ordem);
        return grupos;
    }

    /** Artilheiros contados dos gols (sem gol contra) de <cp>/temporeal/*.json. */
    private JsonArray calcularArtilheiros(int cp, JsonArray jogos) throws IOException {
        Map<String, String> escudos = new HashMap<>();
        for (JsonElement e : jogos) {
            JsonObject jogo = e.getAsJsonObject();
            escudos.putIfAbsent(texto(jogo, "NomeMandante"), texto(jogo, "UrlEscudoMandante"));
            escudos.putIfAbsent(texto(jogo, "NomeVisitante"), texto(jogo, "UrlEscudoVisitante"));
        }
        Map<String, JsonObject> porJogador = new LinkedHashMap<>();
        File[] arquivos = new File(pastaCampeonato(cp), "temporeal").listFiles((d, n) -> n.endsWith(".json"));
        if (arquivos != null) {
            Arrays.sort(arquivos);
            for (File arquivo : arquivos) {
                JsonElement lido = lerJson(arquivo);
                if (lido == null || !lido.isJsonObject() || !lido.getAsJsonObject().has("LanceGolDTO"))
                    continue;
                for (JsonElement g : lido.getAsJsonObject().getAsJsonArray("LanceGolDTO")) {
                    JsonObject gol = g.getAsJsonObject();
                    if (gol.has("Contra") && !gol.get("Contra").isJsonNull() && gol.get("Contra").getAsBoolean())
                        continue;
                    String autor = texto(gol, "Autor");
                    String time = texto(gol, "NomeTime");
                    if (autor.isEmpty())
                        continue;
                    JsonObject a = porJogador.computeIfAbsent(autor + "\n" + time, k -> {
                        JsonObject novo = new JsonObject();
                        novo.addProperty("Nome", autor);
                        novo.addProperty("Time", time);
                        novo.addProperty("UrlEscudo", escudos.getOrDefault(time, ""));
                        novo.addProperty("Gols", 0);
                        return novo;
                    });
                    a.addProperty("Gols", a.get("Gols").getAsInt() + 1);
                }
            }
        }
        Collator collator = Collator.getInstance(new Locale("pt", "BR"));
        List<JsonObject> lista = new ArrayList<>(porJogador.values());
        lista.sort(Comparator.comparingInt((JsonObject a) -> a.get("Gols").getAsInt()).reversed()
                .thenComparing((a, b) -> collator.compare(texto(a, "Nome"), texto(b, "Nome"))));
        JsonArray resultado = new JsonArray();
        lista.forEach(resultado::add);
        return resultado;
    }

    // -----------------------------------------------------------------------------------------
    // Utilitários
    // -----------------------------------------------------------------------------------------

    private Instant agora() {
        return relogio.instant();
    }

    /** <cp>/<subpasta>/<url>.json do jogo pedido, ou null. */
    private JsonElement lerArquivoJogo(Map<String, String> q, String subpasta) throws IOException {
        Integer cp = inteiro(q.get("cp"));
        String url = q.getOrDefault("url", "").replace('/', '-');
        if (cp == null || url.isEmpty() || !nomeSeguro(url))
            return null;
        return lerJson(new File(new File(pastaCampeonato(cp), subpasta), url + ".json"));
    }

    private static boolean nomeSeguro(String nome) {
        return !nome.isEmpty() && !nome.contains("..") && !nome.contains("/") && !nome.contains("\\");
    }

    /** Lê um JSON da pasta (UTF-8), com {urlBase} trocado; null se o arquivo não existe. */
    private JsonElement lerJson(File arquivo) throws IOException {
        if (!arquivo.isFile())
            return null;
        String texto = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
        if (texto.startsWith("\uFEFF"))
            texto = texto.substring(1);
        texto = texto.replace("{urlBase}", getUrlBase());
        try {
            return JsonParser.parseString(texto);
        } catch (RuntimeException e) {
            throw new IOException("JSON inválido em " + arquivo + ": " + e.getMessage(), e);
        }
    }

    /** Lista de objetos com os campos de texto dados nunca nulos (e Contra false se pedido). */
    private static JsonArray normalizarLista(JsonElement origem, String[] camposTexto, boolean comContra) {
        JsonArray saida = new JsonArray();
        if (origem == null || !origem.isJsonArray())
            return saida;
        for (JsonElement e : origem.getAsJsonArray()) {
            if (!e.isJsonObject())
                continue;
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (String campo : camposTexto)
                item.addProperty(campo, texto(item, campo));
            if (comContra)
                item.addProperty("Contra", item.has("Contra") && !item.get("Contra").isJsonNull()
                        && item.get("Contra").getAsBoolean());
            saida.add(item);
        }
        return saida;
    }

    private static String texto(JsonObject o, String campo) {
        if (o == null || !o.has(campo))
            return "";
        JsonElement e = o.get(campo);
        if (e == null || e instanceof JsonNull || !e.isJsonPrimitive())
            return "";
        return e.getAsString();
    }

    private static int inteiro(JsonObject o, String campo) {
        if (o == null || !o.has(campo))
            return 0;
        JsonElement e = o.get(campo);
        if (!(e instanceof JsonPrimitive))
            return 0;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static Integer inteiro(String texto) {
        if (texto == null)
            return null;
        try {
            return Integer.valueOf(texto.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Texto em minúsculas só com letras, dígitos e "-" (para UrlConfronto gerado). */
    private static String chave(String texto) {
        String semAcento = java.text.Normalizer.normalize(texto, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        return semAcento.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static String sha1(byte[] dados) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(dados);
            StringBuilder sb = new StringBuilder();
            for (byte b : d)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parâmetros da consulta; o primeiro de cada nome vale. */
    private static Map<String, String> lerConsulta(String bruta) {
        Map<String, String> q = new LinkedHashMap<>();
        if (bruta == null || bruta.isEmpty())
            return q;
        for (String par : bruta.split("&")) {
            if (par.isEmpty())
                continue;
            int igual = par.indexOf('=');
            String nome = decodificar(igual < 0 ? par : par.substring(0, igual)).toLowerCase(Locale.ROOT);
            String valor = igual < 0 ? "" : decodificar(par.substring(igual + 1).replace('+', ' '));
            q.putIfAbsent(nome, valor);
        }
        return q;
    }

    /**
     * Decodifica %XX como bytes UTF-8 sem falhar: um "%" que não forma escape fica como está, e
     * caracteres crus (o app não codifica a consulta; o JDK lê a linha do pedido em ISO-8859-1)
     * voltam aos bytes que eram.
     */
    static String decodificar(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else if (c < 256) {
                bytes.write(c);
                i++;
            } else {
                int ponto = s.codePointAt(i);
                byte[] b = new String(Character.toChars(ponto)).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
                i += Character.charCount(ponto);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
