package com.norsavo.mpcremote.tasks;

import com.norsavo.mpcremote.mpc.PlayerStatus;

public interface ItemSelectedListener {


    void onItemSelected(PlayerStatus status);
}
