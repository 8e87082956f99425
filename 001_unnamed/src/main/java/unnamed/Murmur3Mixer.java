package unnamed;

final class Murmur3Mixer {

  // MurmurHash3 32-bit key mixing step
  static int scrambleInt(int inputHash) {
    // Int multiplication overflow wraps silently, and the mixing depends on that wraparound.
    return 461845907 * Integer.rotateLeft(inputHash * -862048943, 15);
  }
}
