// Stand-in for comScore's Configuration (see PublisherConfiguration): logs the clients it is given.
package com.comscore;

import android.util.Log;

public class Configuration {
  public void addClient(PublisherConfiguration client) {
    Log.i("comScore", "addClient " + client);
  }
}
