package com.obravex.drongo;

import com.zalrovik.sdk.AdjustEventImplImpl;
import com.zalrovik.sdk.BaseApplication;
import com.zalrovik.sdk.YREBaseEvent;

public class DrongoApplication extends BaseApplication {

    @Override
    protected YREBaseEvent getBaseEventLib() {
        return new AdjustEventImplImpl(this);
    }
}
