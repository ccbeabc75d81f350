package ralsalin.generico.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * ListPreference de escolha múltipla. The dialog shows the entries with check boxes, and OK stores
 * the chosen entry values, in entry order, joined with SEPARADOR in the preference's one string,
 * e.g. "1;12" (readers split on non-digits or test contains). An empty string means nothing
 * chosen.
 */
public class MultiSelectListPreferencex extends android.preference.ListPreference {

    public static final String SEPARADOR = ";";

    private boolean[] selecionados;

    public MultiSelectListPreferencex(Context context) {
        super(context);
    }

    public MultiSelectListPreferencex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if (entries == null || entryValues == null || entries.length != entryValues.length)
            throw new IllegalStateException("MultiSelectListPreferencex requires an entries array and an entryValues array of the same length");

        // marca os valores já gravados
        List<String> gravados = separarValores(getValue());
        selecionados = new boolean[entryValues.length];
        for (int i = 0; i < entryValues.length; i++)
            selecionados[i] = gravados.contains(entryValues[i].toString());

        builder.setMultiChoiceItems(entries, selecionados, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selecionados[which] = isChecked;
            }
        });

        // the dialog closes with OK (this preference hears it) or Cancel
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
    }

    /**
     * OK stores the checked values; Cancel or dismiss keeps the stored ones.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = getEntryValues();

        if (positiveResult && selecionados != null && entryValues != null) {
            StringBuilder valor = new StringBuilder();
            for (int i = 0; i < entryValues.length && i < selecionados.length; i++) {
                if (selecionados[i]) {
                    if (valor.length() > 0)
                        valor.append(SEPARADOR);
                    valor.append(entryValues[i]);
                }
            }

            String novoValor = valor.toString();
            if (callChangeListener(novoValor))
                setValue(novoValor);
        }
        selecionados = null;
    }

    private static List<String> separarValores(String valor) {
        if (valor == null || valor.isEmpty())
            return Collections.emptyList();
        return Arrays.asList(valor.split(SEPARADOR));
    }
}
