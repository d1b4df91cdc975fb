// Stand-in for the event publisher of the Firebase component runtime (not served here); only the
// unused app.core.ClientFactory names it.
package events;

public interface EventPublisher {
}
