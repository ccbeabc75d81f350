/*
 * Shows a list of GaleriaDetailApp entries as grid cells, each with the entry's App text and a
 * picture decoded from its ImagemByte bytes. The hosting grid calls getCount, then getView for
 * each visible position. getView reuses the recycled cell it is handed and otherwise inflates
 * row_galeria. The list passed to the constructor is kept by reference, not copied.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.GaleriaDetailApp;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    private Context context;
    private List<GaleriaDetailApp> listGaleria;

    public AppGridAdapter(Context context, List<GaleriaDetailApp> listGaleria){
        this.listGaleria = listGaleria;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on every call, but it is used only when there is no cell to
        // reuse.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_galeria, null);

        // Both views are looked up again on each call because this adapter keeps no holder on the
        // cell.
        TextView textView = (TextView) convertView.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_image);

        GaleriaDetailApp item = getItem(position);
        textView.setText(item.App);

        // Decoding runs on every getView call. decodeByteArray returns null for bytes it cannot
        // decode. An entry without bytes clears the picture a recycled cell may hold.
        if (item.ImagemByte != null)
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(item.ImagemByte, 0, item.ImagemByte.length));
        else
            imageView.setImageDrawable(null);

        return convertView;
    }

    @Override
    public int getCount() {
        return listGaleria.size();
    }

    @Override
    public GaleriaDetailApp getItem(int position) {
        return listGaleria.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
