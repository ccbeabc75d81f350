// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served here,
// and a fetch needs Google's servers). Values come from the defaults XML resource (a
// <defaultsMap> of <entry><key/><value/></entry>) read with the app's Resources, taken from the
// context given to FirebaseApp.initializeApp. There is no config server: fetch completes at once
// with the values of the published template, read from the properties file (key=value lines)
// named by the system property "remoteconfig.modelo"; without it a fetch brings no remote values,
// so after activateFetched the defaults still answer. Activated values live in memory only.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instancia;

    private final FirebaseApp app;

    private final Map<String, String> padroes = new HashMap<>();
    private Map<String, String> ativos = new HashMap<>();
    private Map<String, String> buscados;

    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Needs FirebaseApp.initializeApp to have run in this process.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instancia == null)
            instancia = new FirebaseRemoteConfig(FirebaseApp.getInstance());
        return instancia;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Replaces the defaults with the entries of the given XML resource. A read error keeps the
     * entries read before it.
     */
    public synchronized void setDefaults(int resourceId) {
        padroes.clear();

        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String chave = null;
            String valor = null;

            int evento = parser.getEventType();
            while (evento != XmlPullParser.END_DOCUMENT) {
                if (evento == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        chave = null;
                        valor = null;
                    }
                } else if (evento == XmlPullParser.TEXT) {
                    if ("key".equals(tag))
                        chave = parser.getText();
                    else if ("value".equals(tag))
                        valor = parser.getText();
                } else if (evento == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && chave != null)
                        padroes.put(chave.trim(), valor == null ? "" : valor);
                    tag = null;
                }
                evento = parser.next();
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed reading the defaults resource", e);
        } finally {
            parser.close();
        }
    }

    /**
     * The activated value, else the default, else "".
     */
    public synchronized String getString(String key) {
        if (ativos.containsKey(key))
            return ativos.get(key);
        if (padroes.containsKey(key))
            return padroes.get(key);
        return "";
    }

    /**
     * There is no config server to ask: the fetch completes at once and brings the template of
     * the file named by "remoteconfig.modelo" (none without it). A file that cannot be read fails
     * the fetch, as an unreachable server would.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        buscados = new HashMap<>();
        String modelo = System.getProperty("remoteconfig.modelo");
        if (modelo != null) {
            Properties valores = new Properties();
            try (Reader leitor = new InputStreamReader(new FileInputStream(modelo), StandardCharsets.UTF_8)) {
                valores.load(leitor);
            } catch (IOException e) {
                buscados = null;
                return Tasks.forException(e);
            }
            for (String chave : valores.stringPropertyNames())
                buscados.put(chave, valores.getProperty(chave));
        }
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values the active ones. False when nothing was fetched since the
     * last activation.
     */
    public synchronized boolean activateFetched() {
        if (buscados == null)
            return false;
        ativos = buscados;
        buscados = null;
        return true;
    }
}
