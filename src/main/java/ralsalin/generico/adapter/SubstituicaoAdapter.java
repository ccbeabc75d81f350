/*
 * Binds a list of LanceSubstituicao entries to rows of the cell_substituicao layout, showing
 * period, minute, team, player and the replacing player. Rows are reused when the list view passes
 * one back. Child views are looked up again on every bind instead of being cached.
 */
package ralsalin.generico.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.LanceSubstituicao;

import java.util.List;

/**
 * Adapter over a caller-supplied list. setLista swaps the reference, and the new list is read on
 * the next getCount or getView call.
 */
public class SubstituicaoAdapter extends BaseAdapter {

    private List<LanceSubstituicao> lanceSubstituicaoList;
    private LayoutInflater inflater;
    private Context context;

    public SubstituicaoAdapter(Context context, List<LanceSubstituicao> lanceSubstituicaoList) {
        this.context = context;
        this.lanceSubstituicaoList = lanceSubstituicaoList;
        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public void setLista(List<LanceSubstituicao> lanceSubstituicaoList) {
        this.lanceSubstituicaoList = lanceSubstituicaoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_substituicao, null);
        }
        LanceSubstituicao lanceSubstituicao = getItem(position);

        TextView tvPeriodo = (TextView) convertView.findViewById(R.id.tvPeriodo);
        // Periodo must not be null. Each "tempo" becomes "T", so "2º tempo" shows as "2º T".
        tvPeriodo.setText(lanceSubstituicao.Periodo.replace("tempo", "T"));

        TextView tvMomento = (TextView) convertView.findViewById(R.id.tvMomento);
        // Momento must not be null. A one-character minute is zero-padded, so "5" shows as "05",
        // while longer values pass through unchanged.
        String momento = (lanceSubstituicao.Momento.length() == 1) ?
                "0" + lanceSubstituicao.Momento :
                lanceSubstituicao.Momento;
        tvMomento.setText(momento);

        TextView tvNomeTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvNomeTime.setText(lanceSubstituicao.NomeTime);

        TextView tvJogador = (TextView) convertView.findViewById(R.id.tvJogador);
        tvJogador.setText(lanceSubstituicao.Jogador);

        TextView tvPor = (TextView) convertView.findViewById(R.id.tvPor);
        tvPor.setText(lanceSubstituicao.Por);
        return convertView;
    }

    @Override
    public int getCount() {
        return lanceSubstituicaoList.size();
    }

    @Override
    public LanceSubstituicao getItem(int position) {
        return lanceSubstituicaoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they are not stable across list replacement.
        return position;
    }
}
