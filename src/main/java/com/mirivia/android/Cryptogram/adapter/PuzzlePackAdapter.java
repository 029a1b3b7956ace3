/*
 * Lists OwnedProduct entries as puzzle_pack rows that show a trimmed billing title, a description,
 * a price and an ownership marker. Items sit in an untyped list and are cast to OwnedProduct when
 * read, so every element must be one. findBySku does a linear search of the same list by SKU
 * string. Recycled row views are reused, but each bind repeats the findViewById lookups.
 */
package com.mirivia.android.Cryptogram.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.R;
import com.mirivia.android.Cryptogram.model.OwnedProduct;
import com.mirivia.util.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that lists puzzle packs with their price and ownership state.
 */
public class PuzzlePackAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The list given to the second constructor is kept by reference, so outside changes appear
     * after notifyDataSetChanged.
     */
    private List items;

    public PuzzlePackAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public PuzzlePackAdapter(Context context, List items)
    {
        this.context = context;
        this.items = items;
    }

    public OwnedProduct findBySku(String sku)
    {
        // Only an empty string is rejected here, and a null sku throws NullPointerException at
        // this call.
        if(sku.equals(""))
        {
            throw new IllegalArgumentException("Sku cannot be null.");
        }

        for(Object product: items)
        {
            OwnedProduct p = (OwnedProduct) product;
            if(p.getProduct().getSku().equals(sku))
            {
                return p;
            }
        }

        // Returns null when no product matches, so callers must check the result.
        return null;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position serves as the id, so ids change when items move.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        View view;

        // if it's not recycled, inflate a new one
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.puzzle_pack, viewGroup, false);
        } else {
            view = convertView;
        }

        OwnedProduct product = (OwnedProduct)items.get(i);
        SkuDetails sku = product.getProduct();
        // NOTE: drops any text starting at the first opening parenthesis from the title
        int parenthesesIndex = sku.getTitle().indexOf('(');
        // For "Pack One (Cryptogram)" the '(' is at index 9, so the title becomes "Pack One". With
        // no '(' the whole title is kept, and either way it is then trimmed.
        int limit = parenthesesIndex == -1 ? sku.getTitle().length() : parenthesesIndex;
        String title = sku.getTitle().substring(0, limit).trim();
        ((TextView)view.findViewById(R.id.title)).setText(title);
        ((TextView)view.findViewById(R.id.description)).setText(sku.getDescription());
        ((TextView)view.findViewById(R.id.price)).setText(sku.getPrice());

        ImageView image = (ImageView)view.findViewById(R.id.owned);
        if(product.getOwned())
        {
            image.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the icon's space, so rows line up whether or not the pack is owned.
            image.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
