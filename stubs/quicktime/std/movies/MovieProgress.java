/*
 * Stand-in for quicktime.std.movies.MovieProgress of QuickTime for Java (not served, Mac/Windows
 * only): told of a long movie operation; message 0 opens, 1 reports the fraction done, 2 closes.
 * A nonzero answer asks the operation to stop.
 */
package quicktime.std.movies;

public interface MovieProgress {

    int execute(Movie movie, int message, int operation, float percentDone);
}
