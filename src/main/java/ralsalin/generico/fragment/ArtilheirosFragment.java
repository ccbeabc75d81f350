/*
 * Shows the shared top-scorer list held by TabelaPageFragment in a ListView and supplies this
 * tab's options menu. onCreateView fills the list only when that shared list already has entries,
 * and atualizarTelaExterna lets other code re-read it and rebuild the adapter later. The menu
 * hides the refresh item and passes the rating item to the TabelaPageFragment found by its
 * class-name tag. One instance is kept in a public static field and handed out by newInstance.
 */
package ralsalin.generico.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ralsalin.generico.R;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.adapter.ArtilheirosAdapter;
import ralsalin.generico.model.Artilheiros;
import ralsalin.generico.util.Arquivo;

import java.util.List;

public class ArtilheirosFragment extends Fragment {

    private static final String TAG = "artilheiros";

    /**
     * Set on the first newInstance call and reused afterwards, so every caller of newInstance gets
     * the same fragment object.
     */
    public static ArtilheirosFragment artilheirosFragment;

    private ListView listView;
    private List<Artilheiros> artilheirosList;


    public static ArtilheirosFragment newInstance(){
        if (artilheirosFragment == null){
            artilheirosFragment = new ArtilheirosFragment();
        }
        return artilheirosFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_artilheiros, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        // An empty list leaves the ListView with no adapter until atualizarTelaExterna is called;
        // listView must be assigned above before atualizarTela runs.
        if (TabelaPageFragment.getArtilheirosList().size() > 0) {
            artilheirosList = TabelaPageFragment.getArtilheirosList();
            atualizarTela();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other fragments added to the activity's menu, so only
        // the items inflated here remain.
        menu.clear();
        inflater.inflate(R.menu.menu_classificados, menu);

        MenuItem menuItemAtualizar = menu.findItem(R.id.action_updateLista);
        if (menuItemAtualizar != null) {
            menuItemAtualizar.setVisible(false);
        }

        // The rating option only shows once the app has been used at least 3 times
        MenuItem menuItemAvaliacao = menu.findItem(R.id.action_avaliacao);
        // The preference defaults to 0, so on a first run the rating item stays hidden; for
        // example num_usou 2 hides it and 3 leaves it visible.
        int num_usou = (Integer) Arquivo.obterPreference(MainActivity.getInstance(), "num_usou", 0);
        if (menuItemAvaliacao != null && num_usou < 3) {
            menuItemAvaliacao.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_updateLista:
                try {
                    List<Fragment> fragmentList = getFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        // Matches on the simple class name rather than instanceof; any exception
                        // from the calls below is caught and only logged, and the item is still
                        // reported as handled.
                        if (fragment != null && fragment.getClass().getSimpleName().equals(ClassificadosFragment.class.getSimpleName())) {
                            ((ClassificadosFragment) fragment).atualizarListaExterna();
                            ((RodadasFragment) fragment).atualizarTelaExterna();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected ClassificadosFragment: " + e.getMessage());
                }
                return true;
            case R.id.action_avaliacao:
                // The lookup tag is the fully qualified class name, so the dialog only opens if
                // TabelaPageFragment was added under that tag; otherwise nothing happens.
                TabelaPageFragment tabelaPageFragment = (TabelaPageFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TabelaPageFragment.class.getName());
                if (tabelaPageFragment != null) {
                    tabelaPageFragment.showAvaliacao(getActivity());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void atualizarTela() {
        Log.d(TAG, "atualizarTela");

        // A new adapter is built on each call instead of notifying the old one, so the list is
        // redrawn from the current artilheirosList.
        listView.setAdapter(new ArtilheirosAdapter(getActivity(), artilheirosList));
    }


    /**
     * Needs onCreateView to have run first so that listView is set before the adapter is replaced.
     */
    public void atualizarTelaExterna() {
        artilheirosList = TabelaPageFragment.getArtilheirosList();
        atualizarTela();
    }
}
