/*
 * A Runnable that applies a download state code to the button of a stored-state query.
 */
package root.fb;

import cz.obrirel.radio.service2.MngService;

import root.gb.DownloadStateView;

public final class StateUpdater implements Runnable {
    public final MngService.DownloadStateTracker.StoredStateQuery query;
    public final int state;

    public StateUpdater(MngService.DownloadStateTracker.StoredStateQuery query, int state) {
        this.query = query;
        this.state = state;
    }

    @Override
    public final void run() {
        int targetState;
        DownloadStateView button;
        int state = this.state;
        // States 2, 3 and 4 pass through unchanged, and any other value, such as 0 or 5, sets the
        // button to 1. In every case exactly one setState call is made.
        if (state != 2) {
            if (state != 3) {
                if (state != 4) {
                    this.query.button.setState(1);
                    return;
                }
                button = this.query.button;
                targetState = 4;
            } else {
                targetState = 3;
                button = this.query.button;
            }
        } else {
            targetState = 2;
            button = this.query.button;
        }
        button.setState(targetState);
    }
}
