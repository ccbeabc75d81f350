/*
 * Binds a list of Rodadas matches to list rows. Each row shows venue, date, a time or live-clock
 * label, both crests, teams and scores, with penalty scores only when present. getView picks one
 * of two row layouts from the "prefTelaMenor" preference and caches the child views in a
 * ViewHolder on the row's tag. Helper checks on TabelaPageFragment decide whether a match is live
 * or already played. The static trocarLayout flag lets other code force one fresh inflation.
 */
package ralsalin.generico.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.Rodadas;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Adapter over a caller-supplied list. getCount, getItem and getView all read rodadasList
 * directly, so a list swapped in through setRodadasList is seen on the next call.
 */
public class RodadasAdapter extends BaseAdapter {

    private Context context;
    private List<Rodadas> rodadasList;
    private LayoutInflater inflater;
    /**
     * Loaded once and shared by the score and clock views of every live row, rather than one
     * animation per row.
     */
    private Animation animFadein;
    /**
     * When set, the next getView call inflates a new row whatever convertView holds and clears the
     * flag, so it forces just one re-inflation.
     */
    public static boolean trocarLayout;

    public RodadasAdapter(Context context, List<Rodadas> rodadasList) {
        this.context = context;
        this.rodadasList = rodadasList;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        animFadein = AnimationUtils.loadAnimation(context, R.anim.fadein);
    }

    public List<Rodadas> getRodadasList() {
        return rodadasList;
    }

    public void setRodadasList(List<Rodadas> rodadasList) {
        this.rodadasList = rodadasList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row whose layout no longer matches "prefTelaMenor" is inflated again, so
        // every row follows a change of the preference.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppGlobal.getInstance());
        boolean telaMenor = sharedPrefs.getBoolean("prefTelaMenor", false);
        // The tag cast assumes every recycled view came from this adapter, since only this method
        // sets a ViewHolder tag.
        if (convertView == null || trocarLayout || ((ViewHolder) convertView.getTag()).telaMenor != telaMenor) {
            trocarLayout = false;
            if (telaMenor){
                convertView = inflater.inflate(R.layout.cell_rodadas_menor, null);
            } else {
                convertView = inflater.inflate(R.layout.cell_rodadas, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.telaMenor = telaMenor;
            viewHolder.tvLocal = (TextView) convertView.findViewById(R.id.tvLocal);
            viewHolder.tvHorario = (TextView) convertView.findViewById(R.id.tvHorario);
            viewHolder.tvData = (TextView) convertView.findViewById(R.id.tvData);
            viewHolder.imgBrasao1 = (SimpleDraweeView) convertView.findViewById(R.id.imgBrasao1);
            viewHolder.imgBrasao2 = (SimpleDraweeView) convertView.findViewById(R.id.imgBrasao2);
            viewHolder.tvPlacar1 = (TextView) convertView.findViewById(R.id.tvPlacar1);
            viewHolder.tvPlacar2 = (TextView) convertView.findViewById(R.id.tvPlacar2);
            viewHolder.tvTime1 = (TextView) convertView.findViewById(R.id.tvTime1);
            viewHolder.tvTime2 = (TextView) convertView.findViewById(R.id.tvTime2);
            viewHolder.tvPenalty1 = (TextView) convertView.findViewById(R.id.tvPenalty1);
            viewHolder.tvPenalty2 = (TextView) convertView.findViewById(R.id.tvPenalty2);
            // Penalty views start hidden and are shown further down only when a penalty score
            // exists.
            viewHolder.tvPenalty1.setVisibility(View.GONE);
            viewHolder.tvPenalty2.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Rodadas jogo = getItem(position);
        viewHolder.tvLocal.setText(jogo.LocalJogo);
        // A live match gets a clock label and fade animations below; other matches show the
        // scheduled time.
        boolean jogando = TabelaPageFragment.temJogoNaRodada(jogo, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);
        boolean exibeTempo = true;
        // The clock is only shown when Tempo is non-negative and P is at least 1. For example P=2
        // and Tempo=35 gives "2T - 35"; Tempo 999 gives "FT" and 998 gives "IT".
        if (jogo.Tempo >= 0 && jogo.P >= 1 && jogando) {
            String momento;
            if (jogo.Tempo == 999) {
                momento = "FT";
            } else if (jogo.Tempo == 998) {
                momento = "IT";
            } else {
                momento = jogo.P + "T - " + jogo.Tempo;
            }
            viewHolder.tvHorario.setText(momento);
        } else {
            exibeTempo = false;
            // A live match with no usable clock shows "--:--". Otherwise Hora is shown with 'h'
            // swapped for ':', so "16h00" becomes "16:00".
            if (jogando) {
                viewHolder.tvHorario.setText("--:--");
            } else if (jogo.Hora != null){
                viewHolder.tvHorario.setText(jogo.Hora.replace('h', ':'));
            } else {
                viewHolder.tvHorario.setText("");
            }
        }

        // Only the first nine characters of Data are kept. A null or shorter string shows nothing
        // instead of letting substring throw.
        if (jogo.Data == null || jogo.Data.length() < 9) {
            viewHolder.tvData.setText("");
        } else {
            viewHolder.tvData.setText(jogo.Data.substring(0, 9));
        }

        // A null or empty crest URL becomes a null Uri instead of being parsed.
        Uri uri = (jogo.UrlEscudoMandante == null || jogo.UrlEscudoMandante.isEmpty()) ? null : Uri.parse(jogo.UrlEscudoMandante);
        viewHolder.imgBrasao1.setImageURI(uri);

        uri = (jogo.UrlEscudoVisitante == null || jogo.UrlEscudoVisitante.isEmpty()) ? null : Uri.parse(jogo.UrlEscudoVisitante);
        viewHolder.imgBrasao2.setImageURI(uri);

        // Scores stay blank until the match has started or finished. Every text and visibility is
        // set on both branches because a recycled holder keeps the previous match's values.
        if (!TabelaPageFragment.jaTeveJogo(jogo, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM)) {
            viewHolder.tvPlacar1.setText("");
            viewHolder.tvPlacar2.setText("");
            viewHolder.tvPenalty1.setText("");
            viewHolder.tvPenalty2.setText("");
            viewHolder.tvPenalty1.setVisibility(View.GONE);
            viewHolder.tvPenalty2.setVisibility(View.GONE);
        } else {
            viewHolder.tvPlacar1.setText(String.valueOf(jogo.PlacarMandante));
            viewHolder.tvPlacar2.setText(String.valueOf(jogo.PlacarVisitante));
            // The penalty pair is shown when either side has a positive count, so 3–0 on penalties
            // still shows both.
            if (jogo.Penalty1 > 0 || jogo.Penalty2 > 0) {
                viewHolder.tvPenalty1.setVisibility(View.VISIBLE);
                viewHolder.tvPenalty2.setVisibility(View.VISIBLE);
                viewHolder.tvPenalty1.setText(String.valueOf(jogo.Penalty1));
                viewHolder.tvPenalty2.setText(String.valueOf(jogo.Penalty2));
            } else {
                viewHolder.tvPenalty1.setVisibility(View.GONE);
                viewHolder.tvPenalty2.setVisibility(View.GONE);
                viewHolder.tvPenalty1.setText("");
                viewHolder.tvPenalty2.setText("");
            }
        }

        viewHolder.tvTime1.setText(jogo.NomeMandante);
        viewHolder.tvTime2.setText(jogo.NomeVisitante);

        // The fade runs only while live and not at Tempo 999. The clock fades only when a clock
        // label was shown above. Clearing the animation on the other paths stops a recycled row
        // from keeping a fade it no longer needs.
        if (jogando && (jogo.Tempo != 999)) {
            viewHolder.tvPlacar1.setAnimation(animFadein);
            viewHolder.tvPlacar2.setAnimation(animFadein);
            if (exibeTempo) {
                viewHolder.tvHorario.setAnimation(animFadein);
            } else {
                viewHolder.tvHorario.setAnimation(null);
            }
        } else {
            viewHolder.tvPlacar1.setAnimation(null);
            viewHolder.tvPlacar2.setAnimation(null);
            viewHolder.tvHorario.setAnimation(null);
        }
        return convertView;
    }


    @Override
    public int getCount() {
        return rodadasList.size();
    }

    @Override
    public Rodadas getItem(int position) {
        return rodadasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they do not stay fixed for a match if the list changes.
        return position;
    }

    private static class ViewHolder {
        TextView tvLocal;
        TextView tvPlacar1;
        TextView tvPlacar2;
        TextView tvHorario;
        TextView tvData;
        TextView tvTime1;
        TextView tvTime2;
        TextView tvPenalty1;
        TextView tvPenalty2;
        SimpleDraweeView imgBrasao1;
        SimpleDraweeView imgBrasao2;
        /**
         * Records which layout the row was inflated with, so getView can tell when the preference
         * has changed.
         */
        boolean telaMenor;
    }
}
