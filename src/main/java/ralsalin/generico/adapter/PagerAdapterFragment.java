package ralsalin.generico.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager built from fragments added in order, each with the title its tab shows
 * (TabLayout.setupWithViewPager reads getPageTitle).
 */
public class PagerAdapterFragment extends FragmentPagerAdapter {

    private final List<Fragment> fragmentos = new ArrayList<>();
    private final List<String> titulos = new ArrayList<>();

    public PagerAdapterFragment(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adds a page at the end; call before the adapter is given to the ViewPager.
     */
    public void addFragment(Fragment fragment, String titulo) {
        fragmentos.add(fragment);
        titulos.add(titulo);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentos.get(position);
    }

    @Override
    public int getCount() {
        return fragmentos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }
}
