/*
 * Supplies the calling thread's ThreadLocalRandom as RandomBase's Random, after NullChecks
 * confirms that current() returned a non-null value.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.check.NullChecks;

import app.random.base.RandomBase;

public final class PlatformRandom extends RandomBase {
   @Override
   public final Random getRandom() {
      ThreadLocalRandom random = ThreadLocalRandom.current();
      NullChecks.checkNotNullValue(random, "current(...)");
      return random;
   }
}
