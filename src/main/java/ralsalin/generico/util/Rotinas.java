package ralsalin.generico.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers: connection check and the shift of match times from UTC to the user's zone.
 */
public class Rotinas {

    private final static String TAG = "Rotinas";

    /**
     * Se existe uma rede ativa e conectada. A null context counts as offline.
     */
    public static boolean isOnline(Context context) {
        if (context == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * converteUTC - Soma as horas do fuso a uma data/hora UTC
     *
     * The text is read with the pattern of original and written back with the pattern of local,
     * "horas" hours later (earlier when negative), e.g. "10-05-2020 19:00" with -3 gives
     * "10-05-2020 16:00" and "01-01-2020 01:00" with -3 gives "31-12-2019 22:00". Both sides are
     * taken as plain UTC clock times, so neither format's time zone nor daylight saving changes
     * the result. The caller has already chosen horas (the user's hours when usarTimeZone, else
     * the device offset); usarTimeZone is only logged. Text that does not parse comes back
     * unchanged. The shared formats are cloned, never changed.
     */
    public static String converteUTC(String dataHora, SimpleDateFormat original, SimpleDateFormat local, boolean usarTimeZone, long horas) {
        if (dataHora == null || original == null || local == null)
            return dataHora;

        SimpleDateFormat leitura;
        SimpleDateFormat escrita;
        synchronized (original) {
            leitura = (SimpleDateFormat) original.clone();
        }
        synchronized (local) {
            escrita = (SimpleDateFormat) local.clone();
        }

        TimeZone utc = TimeZone.getTimeZone("UTC");
        leitura.setTimeZone(utc);
        escrita.setTimeZone(utc);

        try {
            Date data = leitura.parse(dataHora);
            Date convertida = new Date(data.getTime() + TimeUnit.HOURS.toMillis(horas));
            return escrita.format(convertida);
        } catch (ParseException e) {
            Log.d(TAG, "Falha converteUTC (usarTimeZone " + usarTimeZone + "): " + dataHora);
            return dataHora;
        }
    }
}
