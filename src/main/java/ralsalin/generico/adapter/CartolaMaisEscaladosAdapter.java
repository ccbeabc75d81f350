/*
 * Binds the most-picked players (CartolaMaisEscalados) to cell_mais_escalados rows: club crest and
 * name, player photo and name, position and a formatted pick count. Rows are recycled through a
 * ViewHolder tag that holds all six views, so after the first inflation getView only rebinds data.
 * Fresco SimpleDraweeViews load both images from URLs. The count goes through one DecimalFormat
 * built in the constructor.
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
import ralsalin.generico.model.CartolaMaisEscalados;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.List;

public class CartolaMaisEscaladosAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CartolaMaisEscalados> maisEscaladosList;
    /**
     * Built once and reused for each row's Qtde.
     */
    private DecimalFormat formatter;

    public CartolaMaisEscaladosAdapter(Context context, List<CartolaMaisEscalados> maisEscaladosList){
        this.context = context;
        this.maisEscaladosList = maisEscaladosList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pattern groups digits in threes with the default locale's grouping separator and
        // shows no decimals. For example, 1234567 becomes "1,234,567" in an English locale or
        // "1.234.567" in a Portuguese one, and fractional values are rounded to whole numbers.
        formatter = new DecimalFormat("#,###,###");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first inflation fills the holder once and tags the row, and recycled rows reuse it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_mais_escalados, null);
            holder = new ViewHolder();

            holder.imgBrasao = (SimpleDraweeView) convertView.findViewById(R.id.imgBrasao);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.imgJogador = (SimpleDraweeView) convertView.findViewById(R.id.imgJogador);
            holder.tvJogador = (TextView) convertView.findViewById(R.id.tvJogador);
            holder.tvPosicao = (TextView) convertView.findViewById(R.id.tvPosicao);
            holder.tvQtde = (TextView) convertView.findViewById(R.id.tvQtde);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CartolaMaisEscalados item = getItem(position);

        // uri is reused for both the crest and the photo. Each load runs only when its URL is
        // non-null and non-empty; otherwise the image of a recycled row is cleared.
        Uri uri;
        if (item.Escudo != null && !item.Escudo.isEmpty()){
            uri = Uri.parse(item.Escudo);

            holder.imgBrasao.setImageURI(uri);
        } else {
            holder.imgBrasao.setImageURI((Uri) null);
        }

        holder.tvTime.setText(item.Time);
        holder.tvJogador.setText(item.Jogador);

        if (item.Foto != null && !item.Foto.isEmpty()){
            uri = Uri.parse(item.Foto);

            holder.imgJogador.setImageURI(uri);
        } else {
            holder.imgJogador.setImageURI((Uri) null);
        }

        holder.tvJogador.setText(item.Jogador);
        holder.tvPosicao.setText(item.Posicao);
        holder.tvQtde.setText(formatter.format(item.Qtde));

        return convertView;
    }

    @Override
    public int getCount() {
        return maisEscaladosList.size();
    }

    @Override
    public CartolaMaisEscalados getItem(int position) {
        return maisEscaladosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the six child views of one row. It is static, so it holds no reference to the
     * adapter.
     */
    static class ViewHolder {
        SimpleDraweeView imgBrasao;
        TextView tvTime;
        SimpleDraweeView imgJogador;
        TextView tvJogador;
        TextView tvPosicao;
        TextView tvQtde;
    }
}
