/*
 * Shows a grid of club crests from the TimeBrasao list held by the AppGlobal singleton. The list
 * is read once in the constructor, so the singleton must hold it before this adapter is built.
 * After that, getCount and getItem use that same reference.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.model.TimeBrasao;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CustomBrasaoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TimeBrasao> timeBrasaoList;

    public CustomBrasaoAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timeBrasaoList = AppGlobal.getInstance().getTimeBrasao();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cell_grid_brasao, null);

        SimpleDraweeView imgBrasao = (SimpleDraweeView) convertView.findViewById(R.id.imgBrasao);

        TimeBrasao item = getItem(position);

        // Only entries with a non-null, non-empty UrlEscudo set the image and use the Time value
        // as the content description. For other entries the cell is left as it was.
        if (item.UrlEscudo != null && !item.UrlEscudo.isEmpty()){
            imgBrasao.setImageURI(Uri.parse(item.UrlEscudo));
            imgBrasao.setContentDescription(item.Time);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return timeBrasaoList.size();
    }

    @Override
    public TimeBrasao getItem(int position) {
        return timeBrasaoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
