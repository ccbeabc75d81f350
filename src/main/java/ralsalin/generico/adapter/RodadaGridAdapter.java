/*
 * Builds the labels for a grid of rounds and marks which ones are already past. The constructor
 * reads the names once from TabelaPageFragment.getConfigApp and reduces each to its trailing
 * number where it has one. Without config it falls back to fifteen numbered labels. getView shows
 * the label and picks a card background by comparing the position with rodadaOficial.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.ConfigDto;

import java.util.ArrayList;
import java.util.List;

public class RodadaGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> listNumeros;
    private int rodadaOficial;

    public RodadaGridAdapter(Context context, int rodadaOficial){
        this.context = context;
        this.rodadaOficial = rodadaOficial;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listNumeros = new ArrayList<>();

        ConfigDto configApp = TabelaPageFragment.getConfigApp();

        if (configApp != null && configApp.NomesRodada != null) {
            for (String nomeRodada : configApp.NomesRodada) {
                String rotuloRodada = nomeRodada;

                //Separa a string para poder retornar só o numero da string
                String[] parts = nomeRodada.split(" ");
                // A name with fewer than two space-separated parts keeps its full text. Otherwise
                // the last part is kept only when it parses as an int, so "Rodada 12" gives "12",
                // while "Quartas de final" stays whole.
                if (parts.length >= 2) {
                    int numeroRodada = -1;
                    try {
                        numeroRodada = Integer.parseInt(parts[parts.length - 1].trim());
                    } catch (Exception ignore) {
                    }

                    if (numeroRodada != -1)
                        rotuloRodada = parts[parts.length - 1].trim();
                }

                listNumeros.add(rotuloRodada);
            }
        }
        else
        {
            // Without config the labels are 1 to 15, right-aligned to width 2: " 1" through " 9",
            // then "10" through "15".
            for (int c = 1; c <= 15; c++) {
                listNumeros.add(String.format("%2d", c));
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cell_grid_rodadas, null);

        TextView tvNumero = (TextView) convertView.findViewById(R.id.tvNumero);
        tvNumero.setText(getItem(position));

        LinearLayout layCard = (LinearLayout) convertView.findViewById(R.id.layCard);

        // Positions are zero-based while rounds start at one. With a rodadaOficial of 5, positions
        // 0 to 3 get button_shape_off, and position 4 onward gets button_shape_on.
        if (position + 1 < rodadaOficial) //Rodada ja realizada
            layCard.setBackgroundResource(R.drawable.button_shape_off);
        else
            layCard.setBackgroundResource(R.drawable.button_shape_on);

        return convertView;
    }

    @Override
    public int getCount() {
        return listNumeros.size();
    }

    @Override
    public String getItem(int position) {
        return listNumeros.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
