// Stand-in for xyz.tangram.arch.BaseModule, not the vendor's code.
package xyz.tangram.arch;

/**
 * Super-interface of every module interface. cancelHttpRequest() is served by the Impl's
 * inherited public method of the same name.
 */
public interface BaseModule {

    void cancelHttpRequest();
}
