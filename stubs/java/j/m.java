// Stand-in for the AR framework's updateable element (anything the update loop may hold).
package j;

public interface m {
}
