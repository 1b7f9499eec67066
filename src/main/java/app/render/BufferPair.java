/*
 * Holds two TimedBuffer references as a mutable pair named first and second.
 */
package app.render;

public class BufferPair {
    public TimedBuffer first;
    public TimedBuffer second;
    public BufferPair(TimedBuffer first, TimedBuffer second) {
        this.first = first;
        this.second = second;
    }
}
