/*
 * Holds shared application settings as static fields: preference keys, local file names, timing
 * values and server endpoint templates. Each endpoint template is built from URL_BASE when the
 * class loads, and its %s markers take query values in order. atualizarBaseUrl and
 * atualizarBaseUrlTudo reassign those templates, so readers get whichever base was applied last.
 * The static block prepares two date-time formats and a UTC time zone.
 */
package ralsalin.generico.constants;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Constantes {
	/**
	 * Not final, unlike the preference keys, so any class can switch its "N" value at runtime.
	 */
	public static String CONTINUAR_LENDO_PLACAR = "N";
	public static final String PREF_HASH_APPS = "hash_apps";
	public static final String PREF_URL_BASE = "url_base";
	public static final String PREF_URL_BASECONTROLE = "url_base_controle";
	public static final String PREF_URL_BASETUDO = "ServerUrlTudo";
	public static final String PREF_MEUREGISTRO = "meu_registro";
	public static final String PREF_TEMPO_PLACAR_INI = "tempoplacar_ini";
	public static final String SEP_SRV = "#";
	public static final int TEMPO_ESCALACAO = 60000;
	public static final String PREF_FUSO_VERIFICADO = "fuso_verificado";
	public static boolean PLACAR_POR_SERVER = false;

	/**
	 * These non-final ints are program-wide state; VAGAS_SUBIR and VAGAS_CAIR have no initializer,
	 * so they read 0 until assigned.
	 */
	public static int TEMPO_PLACAR_RODADA = 20000;
	public static int QTD_MAX_ANUNCIO = 5;
	public static int TEMPO_MINIMO_ANUNCIO = 960;
	public static int VAGAS_SUBIR;
	public static int VAGAS_CAIR;
	public static int RODADA_LER_BRASAO = 20;
	public static final String ARQUIVO_NOME_TIME = "nome_time";

	public static final String ARQUIVO_MEUS_APPS = "meusapps.json";
	public static final String ARQUIVO_TAREFAS = "tarefas.json";
	public static final String ARQUIVO_TUDO = "tudo.json";
    public static final String ARQUIVO_CAMPEONATOS = "camp.json";
    public static final String ARQUIVO_CAMPEONATO_MENU = "campeonatoMenu";
	public static final String ARQUIVO_RIVALO_FOOTER = "rumo_320x50_BRA.gif";
	public static final String ARQUIVO_RIVALO_GRANDE = "rumo_320x480_BRA.gif";
	public static final String SOM_GOL = "gol.mp3";
	public static final int TEMPO_ATUALIZAR_INI=-30;
	public static final int TEMPO_ATUALIZAR_FIM=180;
	public static final int TEMPO_PLACAR_FIM=130;
	public static int TEMPO_PLACAR_INI=-30;

	public static String URL_TIMEOUT = "";

	public static final String ARQUIVO_CONTROLE = "controle.txt";
	public static final String MENUTODOS = "menuTodos";

	/**
	 * The templates below copy this value once, during class initialization, so reassigning
	 * URL_BASE afterwards leaves them unchanged; only atualizarBaseUrl rebuilds them.
	 */
	public static String URL_BASE = "http://tabela.site.example";
	/**
	 * Formatting fills the markers by position; for example String.format(url_atualizar, a, b, c)
	 * puts a in cp, b in vs and c in hash.
	 */
	public static String url_atualizar = URL_BASE + "/api/tabela/atualizar?cp=%s&vs=%s&hash=%s";
	public static String url_tudo = URL_BASE + "/api/tabela/tudo?cp=%s&vs=%s&tz=%s&lang=%s";
	public static String url_contadoruso = URL_BASE + "/api/tabela/ContadorUso?cp=%s";
	public static String url_tarefas = URL_BASE + "/api/tabela/tarefas?cp=%s&vs=%s";
	public static String url_registrar = URL_BASE + "/api/tabela/Registrar?cp=%s&id=%s";
	public static String url_meuregistro = URL_BASE + "/api/tabela/MeuRegistro?cp=%s&id=%s";
	public static String url_torcida = URL_BASE + "/api/tabela/torcida?cp=%s&timeid=%s&url=%s";
	public static String url_campeonatos = URL_BASE + "/api/tabela/camp?cp=%s&vs=%s&id=%s";
	public static String url_hoje = URL_BASE + "/api/tabela/hoje?vs=%s&data=%s";
	public static String url_contato = URL_BASE + "/api/tabela/contato?cp=%s&vs=%s&id=%s";
	public static String url_temporeal = URL_BASE + "/api/temporeal/TempoReal?cp=%s&url=%s";
	public static String url_tempo_rodadas = URL_BASE + "/api/temporeal/TempoRodadas?cp=%s";
	public static String url_escalacao = URL_BASE + "/api/escalacao/escalacao?cp=%s&url=%s";
	public static String url_mais_escalados = URL_BASE + "/api/app/MaisEscalados";


	public static final String USA_ADMOB = "usaAdmob_";
	public static final String URL_FOOTER = "url_footer_";
	public static final String URL_GRANDE = "url_grande_";
	public static final String URL_REGISTRAR = "url_registrar_";
	public static final String URL_APOSTAR = "url_apostar_";
	/**
	 * url_meusapps is built on this control base rather than on URL_BASE.
	 */
	public static String URL_BASE_CONTROLE = "http://controle.site.example";
	public static String URL_BRASAO_PADRAO = "http://controle.site.example/img/b_65.png";
	public static String url_meusapps = URL_BASE_CONTROLE + "/api/apps/meusapps?vs=%s&hash=%s";
	public static final String DOWNLOAD_IMG = "download_img_";
	public static final String COPABRASIL = "copaBrasil";
	public static final String MSG_REGISTER_BET = "msg_register_bet";
	public static final String FCM_DIALOGWAIT = "FCM_DIALOGWAIT";
	public static final String ARQUIVO_SHOWMSGMEUTIME = "show_msg_meu_time";
	public static final String ARQUIVO_SHOWMSGTIMEFILTRO = "show_msg_time_filtro";
	/**
	 * Both formats are created in the static block with the same pattern: day-month-year, then
	 * 24-hour hours and minutes. The shown code sets no time zone on either, so each uses the JVM
	 * default.
	 */
	public static SimpleDateFormat FMT_DATA_ORIGINAL;
	public static SimpleDateFormat FMT_LOCAL;
	public static TimeZone TZ;

	static {
		FMT_DATA_ORIGINAL = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		FMT_LOCAL = new SimpleDateFormat("dd-MM-yyyy HH:mm");

		// Only stored here; the shown code does not apply this zone to either formatter.
		TZ = TimeZone.getTimeZone("UTC");
	}

	/**
	 * Rebuilds the tabela, temporeal, escalacao and app templates on the given base, keeping each
	 * path and its markers; URL_BASE itself is not reassigned.
	 */
	public static void atualizarBaseUrl(String url) {

		url_atualizar = url + "/api/tabela/atualizar?cp=%s&vs=%s&hash=%s";
		url_tudo = url + "/api/tabela/tudo?cp=%s&vs=%s&tz=%s&lang=%s";
		url_contadoruso = url + "/api/tabela/ContadorUso?cp=%s";
		url_tarefas = url + "/api/tabela/tarefas?cp=%s&vs=%s";
		url_registrar = url + "/api/tabela/Registrar?cp=%s&id=%s";
		url_meuregistro = url + "/api/tabela/MeuRegistro?cp=%s&id=%s";
		url_torcida = url + "/api/tabela/torcida?cp=%s&timeid=%s&url=%s";
		url_campeonatos = url + "/api/tabela/camp?cp=%s&vs=%s&id=%s";
		url_hoje = url + "/api/tabela/hoje?vs=%s&data=%s";
		url_contato = url + "/api/tabela/contato?cp=%s&vs=%s&id=%s";
		url_temporeal = url + "/api/temporeal/TempoReal?cp=%s&url=%s";
		url_tempo_rodadas = url + "/api/temporeal/TempoRodadas?cp=%s";
		url_escalacao = url + "/api/escalacao/escalacao?cp=%s&url=%s";
		// Built from URL_BASE_CONTROLE, not from the parameter, so this template stays on the
		// control base whatever url is passed.
		url_meusapps = URL_BASE_CONTROLE + "/api/apps/meusapps?vs=%s&hash=%s";
		url_mais_escalados = url + "/api/app/MaisEscalados";
	}

	/**
	 * Changes only url_tudo, so that one endpoint can use a different server; a later call to
	 * atualizarBaseUrl overwrites it again.
	 */
	public static void atualizarBaseUrlTudo(String url) {
		url_tudo = url + "/api/tabela/tudo?cp=%s&vs=%s&tz=%s&lang=%s";
	}
}
