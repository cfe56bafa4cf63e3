/*
 * Tracks one cab's seat counts and an ordered list of riders, where a rider's list index is the
 * position the other methods take. The cab's working mode is taken from the first rider, and seat
 * availability is judged from that mode. Index-based helpers do nothing when the position is at or
 * past the end of the list. The two marker methods show one rider's marker and clear the same kind
 * of marker from every other rider, so at most one pickup or drop-off marker stays on the map
 * through them.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CabDetails {

    private int totalSeats;
    private int availableSeats;
    /**
     * The list is returned by reference from getRiderList, so callers that remove from it change
     * this cab's state directly.
     */
    private List<RiderDetail> poolingRiderList = new ArrayList<>();

    public CabDetails(int totalSeats) {
        this.totalSeats = totalSeats;
        // All seats start free, and adding a rider does not lower this count.
        this.availableSeats = totalSeats;
    }

    public List<RiderDetail> getRiderList() {
        return poolingRiderList;
    }

    public void addRider(RiderDetail riderDetail) {
        poolingRiderList.add(riderDetail);
    }

    public int getTotalSeats() {
        return totalSeats;
    }

    public void setTotalSeats(int totalSeats) {
        this.totalSeats = totalSeats;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    public void setAvailableSeats(int availableSeats) {
        this.availableSeats = availableSeats;
    }

    public WorkingMode getWorkingMode() {
        // With no riders the mode is NORMAL. Otherwise the first rider's mode applies, so a first
        // rider in POOLING mode makes the whole cab POOLING.
        return poolingRiderList.size() > 0 ? poolingRiderList.get(0).getWorkingMode() : WorkingMode.NORMAL;
    }

    /**
     * Returns true when there are no riders. In POOLING mode it returns true when the free count
     * covers the request, for example 3 free against 2 requested. In NORMAL mode it returns true
     * only with exactly one rider. Any other mode returns false.
     */
    public boolean isSeatsFull(int seatsRequested) {
        int size = poolingRiderList.size();
        return size == 0 || (getWorkingMode() == WorkingMode.POOLING ?
                (availableSeats >= seatsRequested) :
                getWorkingMode() == WorkingMode.NORMAL && size == 1);
    }

    public RiderDetail getFirstRider() {
        return getRiderList().size() < 1 ? null : getRiderList().get(0);
    }

    public RiderDetail getRiderAtPos(int pos) {
        // Positions at or past the end give null instead of an exception.
        return pos >= poolingRiderList.size() ? null : poolingRiderList.get(pos);
    }

    public boolean isInRide() {
        return poolingRiderList != null && poolingRiderList.size() != 0;
    }

    /**
     * Gives the rider's seats back to the free count before removing them, so removing a rider of
     * 2 seats from 2 free leaves 4. Positions out of range are ignored.
     */
    public void removeRider(int position) {
        if (poolingRiderList.size() > position) {
            availableSeats += poolingRiderList.get(position).getSeatsRequested();
            poolingRiderList.remove(position);
        }
    }

    public void setArrived(int position) {
        if (poolingRiderList.size() > position) {
            poolingRiderList.get(position).setArrived(true);
        }
    }

    public void removeDropOffMarker(int position) {
        if (poolingRiderList.size() > position) {
            poolingRiderList.get(position).removeDropOffMarker();
        }
    }

    public void addDropOffMarker(int position, GoogleMap googleMap) {
        if (poolingRiderList.size() > position) {
            // Walks every rider so that the chosen rider gets a drop-off marker and the others
            // lose theirs.
            for (int i = 0; i < poolingRiderList.size(); i++) {
                if (position == i) {
                    poolingRiderList.get(i).addDropOffMarker(googleMap);
                } else {
                    poolingRiderList.get(i).removeDropOffMarker();
                }
            }
        }
    }

    public void addPickUpMarker(int position, GoogleMap googleMap) {
        if (poolingRiderList.size() > position) {
            // Same pattern as the drop-off case: only the rider at the given position keeps a
            // pickup marker.
            for (int i = 0; i < poolingRiderList.size(); i++) {
                if (position == i) {
                    poolingRiderList.get(i).addPickupMarker(googleMap);
                } else {
                    poolingRiderList.get(i).removePickupMarker();
                }
            }
        }
    }

    public void setWayPoints(int position, JSONArray waypoints) {
        if (poolingRiderList.size() > position) {
            poolingRiderList.get(position).setWayPoints(waypoints);
        }
    }

}
