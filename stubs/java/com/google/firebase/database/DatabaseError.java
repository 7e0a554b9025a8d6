// Stand-in for the Firebase Realtime Database client written for this project: a read that failed (HTTP
// error status, I/O failure or a body that is not JSON; the cause is logged).
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
