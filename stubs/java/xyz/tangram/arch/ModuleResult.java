// Stand-in for xyz.tangram.arch.ModuleResult, not the vendor's code.
package xyz.tangram.arch;

/**
 * One result of a ModuleCall: the item, or data == null after an error.
 */
public class ModuleResult<T> {

    public final T data;

    public ModuleResult(T data, Throwable error) {
        this.data = data;
    }
}
