/*
 * Binds a list of Cards into RecyclerView rows that show name, subject, price and image, and opens
 * Details when a row is tapped. The list sits in a static field, so every adapter instance reads
 * the list given to the most recently constructed one. A tap passes only the row's position, as a
 * string extra named "object".
 */
package com.ralvono.msrit.xerox;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvono.msrit.xerox.model.Cards;

import java.util.List;

public class Cadapter extends RecyclerView.Adapter<Cadapter.CardHolder> {
    /**
     * Static and public, so it is shared by all instances and reachable without an adapter; each
     * new adapter replaces it for every instance.
     */
    public static List<Cards> cards;

    public Cadapter(List<Cards> cardsList, Context ctx) {
        cards = cardsList;
    }

    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, subject, price;
        ImageView image;

        CardHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.card_name);
            subject = (TextView) view.findViewById(R.id.card_subject);
            price = (TextView) view.findViewById(R.id.card_price);
            image = (ImageView) view.findViewById(R.id.card_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(v.getContext(), Details.class);
            // The position is sent as text, e.g. the third row sends "2"; it is an index into the
            // list, not the card itself.
            i.putExtra("object", "" + getAdapterPosition());
            v.getContext().startActivity(i);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cards, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Cards c = cards.get(position);
        holder.name.setText(c.name);
        holder.subject.setText(c.subject);
        // Prefixes the currency label, so a price of 30 shows as "Rs. 30".
        holder.price.setText("Rs. " + c.price);
        holder.image.setImageBitmap(c.image);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
