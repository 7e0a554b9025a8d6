// Stand-in for the Firebase Realtime Database client written for this project: result of a one-shot read,
// delivered on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
