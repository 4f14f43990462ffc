package yzj.multitype;

/**
 * Stand-in for the `yzj.multitype` fork of MultiType, which no registry serves: thrown when an
 * item's class has no registered provider.
 */
public class ProviderNotFoundException extends RuntimeException {

    public ProviderNotFoundException(Class<?> clazz) {
        super("Have you registered the " + clazz.getName() + ".class and its provider?");
    }
}
