// Stand-in for xyz.tangram.arch.ModuleCallback, not the vendor's code.
package xyz.tangram.arch;

/**
 * Receives the results of a ModuleCall, on the main thread.
 */
public interface ModuleCallback<T> {

    void onModuleCallback(ModuleResult<T> result);
}
