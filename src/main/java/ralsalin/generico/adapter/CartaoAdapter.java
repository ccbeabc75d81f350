/*
 * Renders card events (LanceCartao) as rows of cell_cartao with a card icon, period, minute, team
 * name and player. setLista swaps the backing list. getView recycles or inflates a row, looks the
 * views up each time and rebuilds every field from the item at that position.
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
import ralsalin.generico.model.LanceCartao;

import java.util.List;

public class CartaoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LanceCartao> lanceCartaoList;

    public CartaoAdapter(Context context, List<LanceCartao> lanceCartaoList){
        this.context = context;
        this.lanceCartaoList = lanceCartaoList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setLista(List<LanceCartao> lanceCartaoList){
        this.lanceCartaoList = lanceCartaoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cell_cartao, null);

        // CartaoTipo, Periodo and Momento must be non-null, since methods are called on each of
        // them below.
        LanceCartao item = getItem(position);

        ImageView imgCartao = (ImageView) convertView.findViewById(R.id.imgCartao);

        // Only a CartaoTipo equal to "A" picks cartao_a. Every other value picks cartao_v, and a
        // null CartaoTipo throws.
        if (item.CartaoTipo.equals("A"))
            imgCartao.setImageResource(R.drawable.cartao_a);
        else
            imgCartao.setImageResource(R.drawable.cartao_v);

        TextView tvPeriodo = (TextView) convertView.findViewById(R.id.tvPeriodo);
        // Every "tempo" in Periodo becomes "T", so "2º tempo" shows as "2º T".
        tvPeriodo.setText(item.Periodo.replace("tempo", "T"));

        TextView tvMomento = (TextView) convertView.findViewById(R.id.tvMomento);
        // A one-character Momento gets a leading zero, so "7" shows as "07", while "45" and "90"
        // stay as they are.
        tvMomento.setText((item.Momento.length() == 1) ? "0" + item.Momento : item.Momento);

        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvTime.setText(item.NomeTime);

        TextView tvJogador = (TextView) convertView.findViewById(R.id.tvJogador);
        tvJogador.setText(item.Jogador);

        return convertView;
    }

    @Override
    public int getCount() {
        return lanceCartaoList.size();
    }

    @Override
    public LanceCartao getItem(int position) {
        return lanceCartaoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
