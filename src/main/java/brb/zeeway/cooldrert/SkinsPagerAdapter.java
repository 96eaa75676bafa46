/*
 * Binds a list of skin models to grid cells, loading each cell's picture from the app's assets and
 * picking a red or gray heart icon from the model's flag. The adapter keeps the caller's own list,
 * so the caller edits that list and then notifies the adapter. Taps on a cell or on its heart are
 * turned into adapter positions and passed to the OnSkinClickListener given at construction.
 */
package brb.zeeway.cooldrert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;

public class SkinsPagerAdapter extends RecyclerView.Adapter<SkinsPagerAdapter.SkinViewHolder> {

    private Context context;
    private ArrayList<RecycleModel> recycleModels;
    private SkinsPagerAdapter.OnSkinClickListener onSkinClickListener;

    /**
     * The click handlers in SkinViewHolder call these with the tapped cell's current adapter
     * position, after filtering out NO_POSITION.
     */
    public interface OnSkinClickListener{
        void onCardTouch(int position);
        void onGrayRedImageClick(int position);
    }

    public SkinsPagerAdapter(Context context, ArrayList<RecycleModel> recycleModels, SkinsPagerAdapter.OnSkinClickListener onSkinClickListener) {
        this.context = context;
        // Stored without copying, so getItemCount and onBindViewHolder see whatever the caller
        // later does to this list.
        this.recycleModels = recycleModels;
        this.onSkinClickListener = onSkinClickListener;
    }

    @NonNull
    @Override
    public SkinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_minecraft,parent,false);

        return new SkinViewHolder(view,onSkinClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SkinViewHolder holder, int position) {
        try {

            // The asset path is image/ plus the stored file name, so a model with mainImage a.png
            // reads image/a.png. Any failure, such as a missing asset, is caught and printed, and
            // the holder's views keep whatever they showed before.
            InputStream open = context.getAssets().open("image/" + recycleModels.get(position).getMainImage());

            // The stream is closed right after decoding, because the decoded Drawable no longer
            // needs it.
            Drawable drawable = Drawable.createFromStream(open, null);
            open.close();

            holder.imageBig.setImageDrawable(drawable);

            // Only the value 1 shows the red heart; 0 or any other value shows the gray one. Both
            // icons are looked up by resource name at bind time.
            if (recycleModels.get(position).getHasHeart() == 1) {
                int id = context.getResources().getIdentifier("ic_red_heart", "drawable", context.getPackageName());
                holder.imageHeart.setImageResource(id);
            }
            else {
                int id = context.getResources().getIdentifier("ic_gray_heart","drawable",context.getPackageName());

                holder.imageHeart.setImageResource(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return recycleModels.size();
    }

    /**
     * Holds what one card needs: the asset file name and the favourite flag, which
     * SecondRobotFragment copies from a database row.
     */
    public static class RecycleModel {

        public String mainImage;
        public int hasHeart;

        public String getMainImage() {
            return mainImage;
        }

        public void setMainImage(String mainImage) {
            this.mainImage = mainImage;
        }

        public int getHasHeart() {
            return hasHeart;
        }

        public void setHasHeart(int hasHeart) {
            this.hasHeart = hasHeart;
        }
    }


    class SkinViewHolder extends RecyclerView.ViewHolder implements SkinsPagerAdapter.OnSkinClickListener {

        Context context;

        ImageView imageBig;
        ImageView imageHeart;

        RelativeLayout node;

        SkinsPagerAdapter.OnSkinClickListener onItemClickListener;

        public SkinViewHolder(@NonNull View itemView, SkinsPagerAdapter.OnSkinClickListener click) {
            super(itemView);


            imageBig = itemView.findViewById(R.id.image_big);
            imageHeart = itemView.findViewById(R.id.image_heart);
            node = itemView.findViewById(R.id.node);
            context = itemView.getContext();


            node.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (click != null) {
                        // The position is read at tap time, not at bind time, so it stays correct
                        // after earlier items are removed. NO_POSITION, reported when the holder
                        // has no current place in the adapter, drops the tap.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            click.onCardTouch(position);
                        }
                    }
                }
            });


            imageHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (click != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            click.onGrayRedImageClick(position);
                        }
                    }
                }
            });


        }

        @Override
        public void onCardTouch(int position) {
            onItemClickListener.onCardTouch(getAdapterPosition());

        }

        @Override
        public void onGrayRedImageClick(int position) {

        }
    }

}
