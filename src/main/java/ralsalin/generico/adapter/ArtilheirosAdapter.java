/*
 * Binds a list of Artilheiros to rows of cell_artilheiros, showing each player's name, goal count
 * and a club crest that a Fresco SimpleDraweeView loads from a URL. getView inflates a row only
 * when the list gives none to recycle. It stores the row's three views in a ViewHolder tag, so
 * later binds skip findViewById. The constructor fetches the LayoutInflater once and keeps the
 * given list by reference.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.Artilheiros;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ArtilheirosAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Artilheiros> artilheirosList;

    public ArtilheirosAdapter(Context context, List<Artilheiros> artilheirosList){
        this.context = context;
        this.artilheirosList = artilheirosList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets a ViewHolder attached as its tag. A recycled row carries the holder set
        // when it was first inflated, so the tag and the layout must stay paired.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_artilheiros, null);
            holder = new ViewHolder();

            holder.tvJogador = (TextView) convertView.findViewById(R.id.tvJogador);
            holder.imgBrasao = (SimpleDraweeView) convertView.findViewById(R.id.imgBrasao);
            holder.tvGols = (TextView) convertView.findViewById(R.id.tvGols);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Artilheiros item = getItem(position);

        holder.tvJogador.setText(item.Nome);

        Uri uri;
        // A null or empty UrlEscudo skips Uri.parse and clears the crest of a recycled row.
        if (item.UrlEscudo != null && !item.UrlEscudo.isEmpty()){
            uri = Uri.parse(item.UrlEscudo);

            holder.imgBrasao.setImageURI(uri);
        } else {
            holder.imgBrasao.setImageURI((Uri) null);
        }

        // Appending an empty string turns Gols into text, e.g. 7 becomes "7".
        holder.tvGols.setText(item.Gols + "");

        return convertView;
    }

    @Override
    public int getCount() {
        return artilheirosList.size();
    }

    @Override
    public Artilheiros getItem(int position) {
        return artilheirosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an entry when the list changes.
        return position;
    }

    static class ViewHolder {
        SimpleDraweeView imgBrasao;
        TextView tvJogador;
        TextView tvGols;
    }
}
