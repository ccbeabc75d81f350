package ralsalin.generico.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lista com seções: each section is a header row with its caption followed by the rows of its own
 * adapter. Positions count the header rows, so section 0 is header 0, then its items, then the
 * header of section 1, and so on. Subclasses build the header row in getHeaderView.
 */
public abstract class SecaoAdapter extends BaseAdapter {

    private static final int TIPO_CABECALHO = 0;

    private final List<Secao> secoes = new ArrayList<>();

    /**
     * index is the list position of the header row, so getAdapter(index) gives that section's
     * adapter.
     */
    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    public void addSection(String caption, Adapter adapter) {
        secoes.add(new Secao(caption, adapter));
    }

    public void clear() {
        secoes.clear();
    }

    /**
     * One header row per section plus the rows of every section.
     */
    @Override
    public int getCount() {
        int total = 0;
        for (Secao secao : secoes)
            total += secao.adapter.getCount() + 1;
        return total;
    }

    /**
     * The section adapter's item, or the caption for a header row. Throws
     * IndexOutOfBoundsException outside the list.
     */
    @Override
    public Object getItem(int position) {
        int pos = position;
        for (Secao secao : secoes) {
            if (pos == 0)
                return secao.caption;
            int tamanho = secao.adapter.getCount() + 1;
            if (pos < tamanho)
                return secao.adapter.getItem(pos - 1);
            pos -= tamanho;
        }
        throw new IndexOutOfBoundsException("Posição " + position + " fora da lista de " + getCount());
    }

    /**
     * The adapter of the section holding the position (its header row included), or null outside
     * the list.
     */
    public Adapter getAdapter(int position) {
        int pos = position;
        if (pos < 0)
            return null;
        for (Secao secao : secoes) {
            int tamanho = secao.adapter.getCount() + 1;
            if (pos < tamanho)
                return secao.adapter;
            pos -= tamanho;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header rows share one type; the types of the sections' adapters follow, numbered per adapter
     * class: sections whose adapters are of the same class share their types (their rows are
     * built by the same code, so they can recycle each other's views). The count thus stays the
     * same when a refresh adds sections of a class already present, and a ListView that keeps
     * this adapter without setAdapter never meets a type beyond the count it read.
     */
    @Override
    public int getViewTypeCount() {
        int total = TIPO_CABECALHO + 1;
        for (int tipos : tiposPorClasse().values())
            total += tipos;
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int pos = position;
        for (Secao secao : secoes) {
            if (pos == 0)
                return TIPO_CABECALHO;
            int tamanho = secao.adapter.getCount() + 1;
            if (pos < tamanho) {
                int tipo = secao.adapter.getItemViewType(pos - 1);
                // IGNORE_ITEM_VIEW_TYPE stays as it is: those rows are not recycled
                if (tipo < 0)
                    return tipo;
                return primeiroTipo(secao.adapter.getClass()) + tipo;
            }
            pos -= tamanho;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Number of view types of each adapter class, in order of first appearance (the largest any
     * section of that class reports).
     */
    private Map<Class<?>, Integer> tiposPorClasse() {
        Map<Class<?>, Integer> tipos = new LinkedHashMap<>();
        for (Secao secao : secoes) {
            Integer atual = tipos.get(secao.adapter.getClass());
            int quantidade = secao.adapter.getViewTypeCount();
            if (atual == null || quantidade > atual)
                tipos.put(secao.adapter.getClass(), quantidade);
        }
        return tipos;
    }

    /** The first type number of an adapter class: after the header type and the classes before it. */
    private int primeiroTipo(Class<?> classe) {
        int base = TIPO_CABECALHO + 1;
        for (Map.Entry<Class<?>, Integer> entry : tiposPorClasse().entrySet()) {
            if (entry.getKey() == classe)
                break;
            base += entry.getValue();
        }
        return base;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Header rows cannot be selected or clicked. */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TIPO_CABECALHO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        for (Secao secao : secoes) {
            if (pos == 0)
                return getHeaderView(secao.caption, position, convertView, parent);
            int tamanho = secao.adapter.getCount() + 1;
            if (pos < tamanho)
                return secao.adapter.getView(pos - 1, convertView, parent);
            pos -= tamanho;
        }
        throw new IndexOutOfBoundsException("Posição " + position + " fora da lista de " + getCount());
    }

    private static class Secao {
        final String caption;
        final Adapter adapter;

        Secao(String caption, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
        }
    }
}
