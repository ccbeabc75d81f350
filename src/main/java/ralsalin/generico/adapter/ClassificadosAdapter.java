/*
 * Draws a league table from a list of Classificados in cell_classificados rows: rank, crest, club
 * name, nine numeric fields from PontosGanho to Aproveitamento, and a change arrow with its
 * amount. The rank comes from the row position, so the list must arrive already sorted. Rank and
 * club name are colored by zone, using Constantes.VAGAS_SUBIR for the top rows and
 * Constantes.VAGAS_CAIR for the bottom rows, and the bottom zone depends on the list size. Rows
 * are recycled through a ViewHolder tag, and setLista and getClassificados swap or expose the
 * list.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.model.Classificados;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ClassificadosAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Classificados> classificadosList;

    public ClassificadosAdapter(Context context, List<Classificados> classificadosList){
        this.context = context;
        this.classificadosList = classificadosList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the reference is swapped. Because the bottom zone is measured from the list size, a
     * list of another length also shifts which rows get the bottom color.
     */
    public void setLista(List<Classificados> classificadosList){
        this.classificadosList = classificadosList;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show in the table on the next
     * bind.
     */
    public List<Classificados> getClassificados(){
        return classificadosList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_classificados, null);
            holder = new ViewHolder();

            holder.tvRank = (TextView) convertView.findViewById(R.id.tvRank);
            holder.imgBrasao = (SimpleDraweeView) convertView.findViewById(R.id.imgBrasao);
            holder.tvClube = (TextView) convertView.findViewById(R.id.tvClube);

            holder.tvPG = (TextView) convertView.findViewById(R.id.tvPG);
            holder.tvJ = (TextView) convertView.findViewById(R.id.tvJ);
            holder.tvV = (TextView) convertView.findViewById(R.id.tvV);
            holder.tvE = (TextView) convertView.findViewById(R.id.tvE);
            holder.tvD = (TextView) convertView.findViewById(R.id.tvD);
            holder.tvGP = (TextView) convertView.findViewById(R.id.tvGP);
            holder.tvGC = (TextView) convertView.findViewById(R.id.tvGC);
            holder.tvSG = (TextView) convertView.findViewById(R.id.tvSG);
            holder.tvPerc = (TextView) convertView.findViewById(R.id.tvPerc);
            holder.tvVariacao = (TextView) convertView.findViewById(R.id.tvVariacao);
            holder.imgVariacao = (ImageView) convertView.findViewById(R.id.imgVariacao);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Classificados item = getItem(position);

        // The rank is the position plus one, e.g. position 0 shows "1".
        holder.tvRank.setText((position + 1) + "");

        Uri uri;
        if (item.UrlEscudo != null && !item.UrlEscudo.isEmpty()){
            uri = Uri.parse(item.UrlEscudo);

            holder.imgBrasao.setImageURI(uri);
        } else {
            holder.imgBrasao.setImageURI((Uri) null);
        }

        holder.tvClube.setText(item.Nome);

        holder.tvPG.setText(String.valueOf(item.PontosGanho));
        holder.tvJ.setText(String.valueOf(item.Jogos));
        holder.tvV.setText(String.valueOf(item.Vitoria));
        holder.tvE.setText(String.valueOf(item.Empate));
        holder.tvD.setText(String.valueOf(item.Derrota));
        holder.tvGP.setText(String.valueOf(item.GolsPro));
        holder.tvGC.setText(String.valueOf(item.GolsContra));
        holder.tvSG.setText(String.valueOf(item.SaldoGols));
        holder.tvPerc.setText(String.valueOf(item.Aproveitamento));

        // The number shown is always the size of the change, and the sign only picks the arrow. So
        // a Variacao of -3 shows "3" with time_desceu, and 0 shows "0" with time_manteve.
        holder.tvVariacao.setText(String.valueOf(Math.abs(item.Variacao)));
        if (item.Variacao > 0)
            holder.imgVariacao.setImageResource(R.drawable.time_subiu);
        else if (item.Variacao < 0)
            holder.imgVariacao.setImageResource(R.drawable.time_desceu);
        else
            holder.imgVariacao.setImageResource(R.drawable.time_manteve);

        //Cor do texto conforme a zona de classificacao ou de rebaixamento
        if (position <= Constantes.VAGAS_SUBIR - 1){
            // The first VAGAS_SUBIR positions (0 to VAGAS_SUBIR - 1) take the top color. This test
            // runs first, so a row inside both zones gets the top color.
            holder.tvRank.setTextColor(context.getResources().getColor(R.color.time_classificado));
            holder.tvClube.setTextColor(context.getResources().getColor(R.color.time_classificado));
        }
        else{
            // The last VAGAS_CAIR positions take the bottom color. With 20 rows and a VAGAS_CAIR
            // of 4, positions 16 to 19 match, so the zone moves with the list size.
            if (position >= classificadosList.size() - Constantes.VAGAS_CAIR){
                holder.tvRank.setTextColor(context.getResources().getColor(R.color.time_nao_classificado));
                holder.tvClube.setTextColor(context.getResources().getColor(R.color.time_nao_classificado));
            }
            else{
                // Every other row resets to the default color, since a recycled row would
                // otherwise keep a zone color from its earlier position.
                holder.tvRank.setTextColor(context.getResources().getColor(R.color.classif_texto_cell));
                holder.tvClube.setTextColor(context.getResources().getColor(R.color.classif_texto_cell));
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return classificadosList.size();
    }

    @Override
    public Classificados getItem(int position) {
        return classificadosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the fourteen views of one row, filled once at inflation.
     */
    static class ViewHolder {
        TextView tvRank;
        SimpleDraweeView imgBrasao;
        TextView tvClube;
        ImageView imgVariacao;
        TextView tvVariacao;
        TextView tvPG;
        TextView tvJ;
        TextView tvV;
        TextView tvE;
        TextView tvD;
        TextView tvGP;
        TextView tvGC;
        TextView tvSG;
        TextView tvPerc;
    }
}
