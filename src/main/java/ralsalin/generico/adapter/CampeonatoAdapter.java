/*
 * Lists Campeonato entries by Nome in cell_campeonato rows. getView recycles the row it is given
 * or inflates a fresh one, then looks up tvCampeonato on each bind. The backing list can be
 * swapped through setLista.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.Campeonato;

import java.util.List;

public class CampeonatoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Campeonato> campeonatoList;

    public CampeonatoAdapter(Context context, List<Campeonato> campeonatoList){
        this.context = context;
        this.campeonatoList = campeonatoList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the reference changes. getCount and getView read the new list from their next call, and
     * the adapter does not notify its view itself.
     */
    public void setLista(List<Campeonato> campeonatoList){
        this.campeonatoList = campeonatoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cell_campeonato, null);

        Campeonato item = getItem(position);

        TextView tvCampeonato = (TextView) convertView.findViewById(R.id.tvCampeonato);
        tvCampeonato.setText(item.Nome);

        return convertView;
    }

    @Override
    public int getCount() {
        return campeonatoList.size();
    }

    @Override
    public Campeonato getItem(int position) {
        return campeonatoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
