// Stand-in for the app-update module's callback interface (com.zklb.update): only the two methods HomeActivity implements, written from that caller.
package com.zklb.update;

public interface ExitInterface {

    void exitApp();

    void bindPhone();
}
