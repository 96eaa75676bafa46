/*
 * Shows every skin row as a two-column grid, and opens details or toggles a favourite when the
 * user taps. recycleModels is filled from the database on a worker thread that the UI thread
 * joins, so the adapter sees a complete list. The same list is cleared and refilled when a
 * robot_notification broadcast arrives, for example after a heart toggle in DetailsFragment. The
 * receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package brb.zeeway.cooldrert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brb.zeeway.cooldrert.database.SingletonAppDB;
import brb.zeeway.cooldrert.database.Skins;
import brb.zeeway.cooldrert.database.SkinsDao;
import brb.zeeway.cooldrert.database.SkinsDatabase;

import java.util.ArrayList;

public class RobotFragment extends Fragment implements SkinsPagerAdapter.OnSkinClickListener {
    private SkinsPagerAdapter skinsPagerAdapter;
    private SkinsDao skinsDao;
    private SkinsDatabase skinsDatabase;
    /**
     * Index i holds the row at database position i, because makeList adds rows in position order.
     * onCardTouch and onGrayRedImageClick pass adapter positions straight to the database on that
     * basis.
     */
    private ArrayList<SkinsPagerAdapter.RecycleModel> recycleModels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_robot, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_grid_all__recycler_view_all);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter gets the list while it is still empty; makeList fills it before the view is
        // returned, so the first layout sees every row.
        recyclerView.setAdapter(skinsPagerAdapter = new SkinsPagerAdapter(getContext(), recycleModels, this));

        skinsDatabase = SingletonAppDB.getInstance().getDatabase();
        skinsDao = skinsDatabase.skinsDao();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("robot_notification"));
        try {
            makeList();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs the registration in onCreateView, so a replaced grid stops reloading.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Reads rows from position 0 upward and stops at the first missing position, so a gap in
     * positions ends the list early. join() makes the caller wait until recycleModels is complete.
     */
    private void makeList() throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            // Position counter held in the Runnable; each call to makeList creates a new Runnable,
            // so counting starts again at 0.
            int i = 0;

            @Override
            public void run() {
                while (true) {
                    Skins skins = skinsDao.getByPosition(i);
                    if (skins == null)
                        break;
                    SkinsPagerAdapter.RecycleModel recycleModel = new SkinsPagerAdapter.RecycleModel();
                    recycleModel.setMainImage(skins.imageName);
                    recycleModel.setHasHeart(skins.hasRedHeart);
                    recycleModels.add(recycleModel);
                    i++;
                }
            }
        });
        thread.start();
        thread.join();
    }

    @Override
    public void onCardTouch(int position) {
        Fragment fragment = new DetailsFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // add, not replace, keeps the grid underneath, and Hajime looks up this tag to close the
        // details.
        transaction.add(R.id.nav_host_fragment, fragment, "FragmentDetails");
        Bundle bundle = new Bundle();
        // DetailsFragment reads this key as the database position.
        bundle.putInt("image_name", position);
        fragment.setArguments(bundle);
        transaction.commit();
    }

    @Override
    public void onGrayRedImageClick(final int position) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Skins skins = skinsDao.getByPosition(position);
                    SkinsPagerAdapter.RecycleModel recycleModel = new SkinsPagerAdapter.RecycleModel();
                    // Flips the flag in the database, then builds a new model with the new value
                    // and the same image to replace the item at that index.
                    if (skins.hasRedHeart == 1) {
                        skinsDao.updateFav(0, position);
                        recycleModel.setHasHeart(0);
                    } else {
                        skinsDao.updateFav(1, position);
                        recycleModel.setHasHeart(1);
                    }
                    recycleModel.setMainImage(skins.imageName);
                    recycleModels.set(position, recycleModel);
                }
            });
            thread.start();
            thread.join();
            // Runs after join, so the adapter redraws only the one changed card, with the stored
            // value.
            skinsPagerAdapter.notifyItemChanged(position);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    // The list is cleared first so that makeList's appends don't duplicate rows;
                    // the whole grid is then redrawn.
                    recycleModels.clear();
                    makeList();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                skinsPagerAdapter.notifyDataSetChanged();
            }
        }
    };
}
