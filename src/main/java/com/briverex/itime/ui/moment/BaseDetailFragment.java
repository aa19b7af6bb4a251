package com.briverex.itime.ui.moment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.briverex.itime.bean.Moment;
import com.briverex.itime.bean.model.MomentModel;
import com.briverex.itime.db.repository.DetailSettingsRepository;

import java.util.List;

/**
 * A part of the moment detail: follows the moment given by the argument "id" (null once it is
 * gone) and, when the detail settings auto-rotate the picture, the device's rotation quadrant.
 */
public abstract class BaseDetailFragment extends Fragment
        implements Observer<List<Moment>>, RotationListener.RotationCallback {

    @Nullable
    protected Moment moment;

    @Nullable
    protected RotationListener rotationListener;

    @Nullable
    public Moment getMoment() {
        return moment;
    }

    protected long getMomentId() {
        return requireArguments().getLong("id", -1L);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DetailSettingsRepository.INSTANCE.findFirst().autoRotatePicture) {
            rotationListener = new RotationListener(requireContext());
            rotationListener.setCallback(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }

    /** Starts following the moment; calling it again keeps the one subscription. */
    protected void setupView() {
        new ViewModelProvider(this).get(MomentModel.class)
                .getMomentLiveData(getMomentId())
                .observe(getViewLifecycleOwner(), this);
    }

    @Override
    public void onChanged(List<Moment> moments) {
        moment = moments.isEmpty() ? null : moments.get(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rotationListener != null) rotationListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rotationListener != null) rotationListener.disable();
    }

    public void onOffsetChanged(int index, float offset) {
    }

    @Override
    public void onRotationChanged(int rotation, float degrees) {
    }

    /** Names the zodiac sign or star sign a card shows. */
    protected void showZodiacDetail(String tag) {
        Toast.makeText(requireContext(), tag, Toast.LENGTH_SHORT).show();
    }
}
