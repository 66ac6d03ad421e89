/*
 * Gives a tab with no screen of its own a fragment whose only content is the title handed to
 * newInstance. The title travels in the arguments bundle, so it is still there when the system
 * recreates the fragment.
 */
package com.solmedor.smartship.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solmedor.smartship.databinding.FragmentDummyBinding;

/**
 * Placeholder tab that only shows its title.
 */
public class DummyFragment extends Fragment {
    private static final String ARG_TITLE = "title";

    public static DummyFragment newInstance(String title) {
        DummyFragment fragment = new DummyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentDummyBinding binding = FragmentDummyBinding.inflate(inflater, container, false);
        // Requires creation through newInstance, which sets the arguments read here.
        binding.title.setText(getArguments().getString(ARG_TITLE));
        return binding.getRoot();
    }
}
