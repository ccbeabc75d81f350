/*
 * Renders goal events (LanceGol) as rows of cell_gols with a goal icon, period, minute, team name
 * and scorer. getView recycles or inflates a row, looks the views up on each call and rebuilds
 * each field from the item at that position. setLista swaps the backing list reference without
 * notifying the view.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.LanceGol;

import java.util.List;

public class GolAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LanceGol> lanceGolList;

    public GolAdapter(Context context, List<LanceGol> lanceGolList){
        this.context = context;
        this.lanceGolList = lanceGolList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setLista(List<LanceGol> lanceGolList){
        this.lanceGolList = lanceGolList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cell_gols, null);

        LanceGol item = getItem(position);

        ImageView imgGol = (ImageView) convertView.findViewById(R.id.imgGol);

        // A Contra value of true picks the gol_contra icon, and false picks the gol icon.
        if (item.Contra)
            imgGol.setImageResource(R.drawable.gol_contra);
        else
            imgGol.setImageResource(R.drawable.gol);

        TextView tvPeriodo = (TextView) convertView.findViewById(R.id.tvPeriodo);
        // Each "tempo" becomes "T", e.g. "1º tempo" shows as "1º T". Periodo and Momento must be
        // non-null, since methods are called on them.
        tvPeriodo.setText(item.Periodo.replace("tempo", "T"));

        TextView tvMomento = (TextView) convertView.findViewById(R.id.tvMomento);
        tvMomento.setText((item.Momento.length() == 1) ? "0" + item.Momento : item.Momento); // Transforma 04 em 04, 4 em 04 e 93 em 93

        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvTime.setText(item.NomeTime);

        TextView tvJogador = (TextView) convertView.findViewById(R.id.tvJogador);
        // The tvJogador view shows the item's Autor.
        tvJogador.setText(item.Autor);

        return convertView;
    }

    @Override
    public int getCount() {
        return lanceGolList.size();
    }

    @Override
    public LanceGol getItem(int position) {
        return lanceGolList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
