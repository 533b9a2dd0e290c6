/*
 * Shows a directory path as a list of items in which path elements alternate with arrow
 * separators, so n elements become 2n-1 items. Even positions map to element position/2 and show
 * its name, and odd positions show only a right-arrow icon. A click on an element item passes its
 * DirectoryPathElement to the listener given at construction. Clicks on separators are ignored.
 */
package com.jalmero.vdpfiles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.model.DirectoryPathElement;
import com.jalmero.vdpfiles.viewHolder.DirectoryPathViewHolder;

import java.util.ArrayList;

public class DirectoryPathRecyclerAdapter extends RecyclerView.Adapter<DirectoryPathViewHolder> {

    /**
     * Path elements in order. Separator items are not stored here; they are worked out from the
     * position.
     */
    private ArrayList<DirectoryPathElement> mAlDirectoryPathElements;
    /**
     * Called when an element item is clicked. It is not null-checked before use.
     */
    private OnDirectoryPathElementClickListener onDirectoryPathElementClickListener;

    public DirectoryPathRecyclerAdapter(
            ArrayList<DirectoryPathElement> alDirectoryPathElements,
            OnDirectoryPathElementClickListener onDirectoryPathElementClickListener) {
        this.mAlDirectoryPathElements = alDirectoryPathElements;
        this.onDirectoryPathElementClickListener = onDirectoryPathElementClickListener;
    }

    @NonNull
    @Override
    public DirectoryPathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_directory_path_element, parent, false);
        return new DirectoryPathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryPathViewHolder holder, int position) {
        // Odd positions are arrow separators between path elements
        if (position % 2 != 0) {
            // Separator item: the arrow is drawn at the start of the text view and the text is a
            // single space.
            holder.getTvPathElement().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_right, 0, 0, 0);
            holder.getTvPathElement().setText(" ");
        } else if (position == 0) {
            setText(holder.getTvPathElement(), mAlDirectoryPathElements.get(position).getName());
        } else {
            // Even position p maps to element p/2. With three elements, items 0 to 4 are name,
            // arrow, name, arrow, name, and item 4 shows element 2.
            setText(holder.getTvPathElement(), mAlDirectoryPathElements.get(position / 2).getName());
        }
        // The lambda captures the position from bind time and picks the element with the same
        // mapping as the text above.
        holder.getTvPathElement().setOnClickListener(view -> {
            if (position % 2 != 0) {
                return;
            } else if (position == 0) {
                onDirectoryPathElementClickListener.onDirectoryPathElementClick(mAlDirectoryPathElements.get(position));
            } else {
                onDirectoryPathElementClickListener.onDirectoryPathElementClick(mAlDirectoryPathElements.get(position / 2));
            }
        });
    }

    private void setText(TextView textView, String text) {
        // Clears any arrow left over from a time when this recycled view was a separator. Without
        // it, an element name could show the arrow icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Every name gets a trailing space added.
        textView.setText(text + " ");
    }

    @Override
    public int getItemCount() {
        // A single element gives one item and no separator. Otherwise there are n names plus n-1
        // arrows, so four elements give 7 items.
        if (mAlDirectoryPathElements.size() == 1) {
            return 1;
        } else {
            return (mAlDirectoryPathElements.size() * 2) - 1;
        }
    }

    /**
     * Lets the owner react when a path element is chosen. It receives the element itself, not the
     * item position.
     */
    public interface OnDirectoryPathElementClickListener {
        void onDirectoryPathElementClick(DirectoryPathElement directoryPathElement);
    }
}
