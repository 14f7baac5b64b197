/*
 * Shows the current nickname, taken from fragment arguments, in an editable field. On save it
 * passes the trimmed text, with the key nickName, to the host activity's updateUserInfo. The
 * fragment itself stores and sends nothing.
 */
package com.caldanor.nmg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldanor.nmg.R;
import com.caldanor.nmg.ui.activity.MyInfoActivity;

/**
 * Edits the nickname; MyInfoActivity saves it and pops this fragment.
 */
public class ChangeNickNameFragment extends Fragment {
    @BindView(R.id.et_nick_name)
    EditText etNickName;

    /**
     * Arguments survive fragment recreation, so the starting nickname is still there if the system
     * rebuilds the fragment.
     */
    public static ChangeNickNameFragment newInstance(String nickName) {
        ChangeNickNameFragment fragment = new ChangeNickNameFragment();
        Bundle args = new Bundle();
        args.putString("nickName", nickName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_nick_name, container, false);
        ButterKnife.bind(this, view);
        // Expects the fragment to have been made through newInstance, which supplies the arguments
        // read here.
        etNickName.setText(getArguments().getString("nickName"));
        return view;
    }

    /**
     * The cast requires the host activity to be a MyInfoActivity; trimming means surrounding
     * spaces never reach it.
     */
    @OnClick(R.id.tv_save)
    void save() {
        ((MyInfoActivity) getActivity()).updateUserInfo("nickName", etNickName.getText().toString().trim());
    }
}
