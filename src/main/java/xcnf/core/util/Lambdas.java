package xcnf.core.util;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;

/**
 * <p> A set of utility methods to facilitate working with Java 8 lambdas that throw checked exceptions.
 * <p/>
 * This utility translates checked exceptions to unchecked exceptions ({@link IllegalStateException}) inside functional
 * interfaces (Consumer, BiConsumer, Function, IntFunction, Supplier, Runnable, and uncheckable lambdas).
 * <p/>
 * The benefits include:
 * <ul>
 * <li>Code using lambdas shorter.</li>
 * <li>Code using lambdas with checked exceptions more concise than without.</li>
 * <li>Still strongly typed.</li>
 * <li>Still throws exceptions (although they're now unchecked).</li>
 * <li>Useable with all your favourite streams API.</li>
 * <li>Useable in any Java 8 language feature that allows a functional interface like having lambdas reference
 * functions.</li>
 * </ul>
 * Examples:
 *
 * <h1>Prerequisites</h1>
 *
 * <pre>
 * <code>
 * public interface IItem {
 *   void perform() throws Exception
 * }
 * </code>
 * </pre>
 *
 * <pre>
 * <code>
 * public interface IFactory {
 *   IOtherItem create(String arg) throws Exception;
 * }
 * </code>
 * </pre>
 *
 * <h1>Usage</h1>
 *
 * <pre>
 * <code>
 * List&lt;IItem&gt; listOfItems = new LinkedList&lt;&gt;();
 * listOfItems.add(new Item());
 * listOfItems.add(new Item());
 * listOfItems.stream().forEach(Lambdas.rethrowConsumer(item -> item.perform()));
 * </code>
 * </pre>
 *
 * <pre>
 * <code>
 * Map&lt;String, IFactory&gt; mapOfFactories = new HashMap&lt;&gt;();
 * mapOfFactories.put("foo", OtherItem::new);
 * ...
 * IOtherItem newItemFoo = Lambdas.uncheck(() -> mapOfFactories.get("foo").create("new foo item"));
 * </code>
 * </pre>
 */
public final class Lambdas {
  /**
   * A Consumer whose accept may throw the checked exception E. Pass it to rethrowConsumer to use
   * it where a plain Consumer is required.
   */
  @FunctionalInterface
  public interface ConsumerWithExceptions<T, E extends Exception> {
    void accept(T t) throws E;

    /**
     * Runs this consumer and then after, both on the same argument. If this one throws, after is
     * not run. A null after fails here, when composing, not later when the result is called.
     */
    default ConsumerWithExceptions<T, E> andThen(ConsumerWithExceptions<? super T, E> after) throws E {
      Objects.requireNonNull(after);
      return (T t) -> {
        accept(t);
        after.accept(t);
      };
    }
  }

  @FunctionalInterface
  public interface BiConsumerWithExceptions<T, U, E extends Exception> {
    void accept(T t, U u) throws E;

    default BiConsumerWithExceptions<T, U, E> andThen(BiConsumerWithExceptions<? super T, ? super U, E> after) throws E {
      Objects.requireNonNull(after);
      return (T t, U u) -> {
        accept(t, u);
        after.accept(t, u);
      };
    }
  }

  @FunctionalInterface
  public interface FunctionWithExceptions<T, R, E extends Exception> {
    R apply(T t) throws E;
  }

  @FunctionalInterface
  public interface IntFunctionWithExceptions<R, E extends Exception> {
    R apply(int value) throws E;
  }

  @FunctionalInterface
  public interface SupplierWithExceptions<T, E extends Exception> {
    T get() throws E;
  }

  @FunctionalInterface
  public interface RunnableWithExceptions<E extends Exception> {
    void run() throws E;
  }

  /**
   * Every Exception is wrapped in an IllegalStateException with the original as its cause,
   * unchecked ones included. Callers therefore see IllegalStateException even for a
   * RuntimeException. Errors are not caught.
   */
  public static <T, E extends Exception> Consumer<T> rethrowConsumer(ConsumerWithExceptions<T, E> consumer) {
    return (T t) -> {
      try {
        consumer.accept(t);
      } catch (Exception exception) {
        throw new IllegalStateException(exception);
      }
    };
  }

  public static <T, U, E extends Exception> BiConsumer<T, U> rethrowBiConsumer(BiConsumerWithExceptions<T, U, E> biConsumer) {
    return (T t, U u) -> {
      try {
        biConsumer.accept(t, u);
      } catch (Exception exception) {
        throw new IllegalStateException(exception);
      }
    };
  }

  public static <T, R, E extends Exception> Function<T, R> rethrowFunction(FunctionWithExceptions<T, R, E> function) {
    return t -> {
      try {
        return function.apply(t);
      } catch (Exception exception) {
        throw new IllegalStateException(exception);
      }
    };
  }

  /**
   * The int argument is passed through unboxed. Any Exception thrown is wrapped in
   * IllegalStateException, the same as in the other rethrow methods.
   */
  public static <R, E extends Exception> IntFunction<R> rethrowIntFunction(IntFunctionWithExceptions<R, E> function) {
    return i -> {
      try {
        return function.apply(i);
      } catch (Exception exception) {
        throw new IllegalStateException(exception);
      }
    };
  }

  public static <T, E extends Exception> Supplier<T> rethrowSupplier(SupplierWithExceptions<T, E> function) {
    return () -> {
      try {
        return function.get();
      } catch (Exception exception) {
        throw new IllegalStateException(exception);
      }
    };
  }

  /**
   * Unlike the rethrow methods, which return a wrapper, this runs the runnable immediately.
   */
  public static <E extends Exception> void uncheck(RunnableWithExceptions<E> t) {
    try {
      t.run();
    } catch (Exception exception) {
      throw new IllegalStateException(exception);
    }
  }

  /**
   * Runs the supplier immediately and returns its value. Any Exception is rethrown as
   * IllegalStateException.
   */
  public static <R, E extends Exception> R uncheck(SupplierWithExceptions<R, E> supplier) {
    try {
      return supplier.get();
    } catch (Exception exception) {
      throw new IllegalStateException(exception);
    }
  }

  /**
   * Nothing runs until the returned Function is applied. Its Void argument is ignored, and
   * function is always applied to the t captured here.
   */
  public static <T, R, E extends Exception> Function<Void, R> uncheck(FunctionWithExceptions<T, R, E> function, T t) {
    return t1 -> {
      try {
        return function.apply(t);
      } catch (Exception exception) {
        throw new IllegalStateException(exception);
      }
    };
  }
}
