package com.obravex.drongo;

import com.zalrovik.sdk.AdjustEventImpl;
import com.zalrovik.sdk.BaseApplication;
import com.zalrovik.sdk.YREBaseEvent;

public class DrongoApplication extends BaseApplication {

    @Override
    protected YREBaseEvent getBaseEventLib() {
        return new AdjustEventImpl(this);
    }
}
