package GalnoVex;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock the readers of one file share.
 */
class SharedLock extends ReentrantLock {
}
