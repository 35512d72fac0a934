/*
 * Abstract source of a Random; each subclass decides which instance getRandom returns.
 */
package app.random.base;

import java.util.Random;

public abstract class RandomBase {
   public abstract Random getRandom();
}
