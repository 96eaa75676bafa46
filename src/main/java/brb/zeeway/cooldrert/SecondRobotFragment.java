/*
 * Shows the favourite skins in a two-column grid, where a card can be opened or un-favourited.
 * makeList scans the database on a worker thread and fills recycleModels and favList, which the
 * adapter reads by reference. A local broadcast with this action makes the fragment clear both
 * lists and rebuild them. A heart tap clears the flag in the database and drops that card. Both
 * makeList and the heart handler start a worker thread and join it before the grid is told of the
 * change.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brb.zeeway.cooldrert.database.SingletonAppDB;
import brb.zeeway.cooldrert.database.Skins;
import brb.zeeway.cooldrert.database.SkinsDao;
import brb.zeeway.cooldrert.database.SkinsDatabase;

import java.util.ArrayList;

/**
 * Lists only favourites (hasRedHeart == 1) in a two-column grid. recycleModels and favList run in
 * parallel: the k-th card maps to favList[k], its database position.
 */
public class SecondRobotFragment extends Fragment implements SkinsPagerAdapter.OnSkinClickListener {

    private SkinsPagerAdapter skinsPagerAdapter;

    private SkinsDao skinsDao;
    private SkinsDatabase skinsDatabase;

    /**
     * Passed by reference to the adapter in onCreateView, so the grid changes when this list is
     * filled or cleared in place and the adapter is then notified.
     */
    private ArrayList<SkinsPagerAdapter.RecycleModel> recycleModels = new ArrayList<>();
    /**
     * Database positions of the shown cards, in the same order and of the same length as
     * recycleModels.
     */
    private ArrayList<Integer> favList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_robot, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_grid_all__recycler_view_all);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(layoutManager);
        skinsPagerAdapter = new SkinsPagerAdapter(getContext(),recycleModels,this);

        recyclerView.setAdapter(skinsPagerAdapter);

        skinsDatabase = SingletonAppDB.getInstance().getDatabase();
        skinsDao = skinsDatabase.skinsDao();
        // Registered each time the view is created and unregistered in onDestroyView, giving one
        // registration per view lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("sRobot_notification"));

        try {
            // makeList joins its thread, so the lists are complete before the view is returned and
            // the first layout pass sees them.
            makeList();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    // Both lists are cleared together so they stay parallel; without this,
                    // makeList would append every favourite a second time.
                    recycleModels.clear();
                    favList.clear();
                    makeList();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                skinsPagerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reads positions 0, 1, 2 and so on until getByPosition returns null, so the first missing
     * position ends the scan. Each row with hasRedHeart == 1 adds a card and records its position.
     * Example: rows 0, 1, 2 with hearts 0, 1, 1 give two cards and favList [1, 2]. The caller is
     * blocked until the scan ends.
     */
    private void makeList() throws InterruptedException {
        Thread taskThread = new Thread(new Runnable() {
            int i = 0;
            @Override
            public void run() {
                while (true) {
                    Skins skins = skinsDao.getByPosition(i);

                    if (skins == null) {
                        break;
                    }

                    if (skins.hasRedHeart == 1) {
                        SkinsPagerAdapter.RecycleModel recycleModel = new SkinsPagerAdapter.RecycleModel();
                        recycleModel.setMainImage(skins.imageName);
                        recycleModel.setHasHeart(skins.hasRedHeart);
                        recycleModels.add(recycleModel);
                        favList.add(i);
                    }
                    i++;
                }
            }
        });
        taskThread.start();
        taskThread.join();
    }

    @Override
    public void onCardTouch(int position) {
        Fragment detFrag = new DetailsFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.nav_host_fragment,detFrag,"FragmentDetails");
        Bundle bundle = new Bundle();
        // Turns the grid index into the database position: with favList [1, 2], tapping card 0
        // passes 1.
        bundle.putInt("image_name",favList.get(position));
        detFrag.setArguments(bundle);
        ft.commit();
    }

    @Override
    public void onGrayRedImageClick(int position) {
        try {
            Thread taskThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Clears the favourite flag on the row behind this card, then removes the same
                    // index from both lists so they stay parallel; with favList [1, 2] and
                    // position 0, row 1 is updated and favList becomes [2].
                    skinsDao.updateFav(0, favList.get(position));
                    favList.remove(position);
                    recycleModels.remove(position);
                }
            });
            taskThread.start();
            taskThread.join();
            // Runs after the join, when the list already holds one fewer item, which is what
            // notifyItemRemoved expects.
            skinsPagerAdapter.notifyItemRemoved(position);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
