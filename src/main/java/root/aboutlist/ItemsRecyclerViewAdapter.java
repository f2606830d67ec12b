/*
 * Shows a list of about items as plain TextView rows built in code: 50 dp high, 16 dp side padding
 * and 16 sp text. Each bind casts the element at the position to ItemAction, shows its title and
 * sets a tap that runs the action through the listener's item delegate. The listener also supplies
 * the activity used as the rows' context.
 */
package root.aboutlist;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import root.aboutitem.ItemAction;

/**
 * Lists the about screen's items, one text row each. A tap runs the item's action through the
 * listener's delegate.
 */
public class ItemsRecyclerViewAdapter extends RecyclerView.Adapter<ItemsRecyclerViewAdapter.ItemViewHolder> {

    /**
     * Typed as List<?>, but every element must be an ItemAction, or the cast in onBindViewHolder
     * throws ClassCastException.
     */
    private final List<?> items;
    private final Listener listener;

    public ItemsRecyclerViewAdapter(List<?> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Activity activity = listener.getActivity();
        TextView row = new TextView(activity);
        // Converts dp to pixels with the display density, so at density 2 the 50 dp becomes 100
        // px; the int cast drops fractions.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
        row.setPadding(padding, 0, padding, 0);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return new ItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ItemAction action = (ItemAction) items.get(position);
        holder.row.setText(action.title);
        // The listener is replaced on each bind, so a recycled row runs its current item's action,
        // and the delegate is fetched at tap time.
        holder.row.setOnClickListener(v -> action.run(listener.getItemDelegate()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Listener {
        ItemAction.Delegate getItemDelegate();

        Activity getActivity();
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView row;

        ItemViewHolder(TextView row) {
            super(row);
            this.row = row;
        }
    }
}
