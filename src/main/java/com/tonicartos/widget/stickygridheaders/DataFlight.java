/*
 * Holds one flight's details as public, mutable fields with no behaviour. Every text field starts
 * as an empty string rather than null, and the numeric and flag fields start at zero and false, so
 * a new instance can be read before anything fills it.
 */
package com.tonicartos.widget.stickygridheaders;

public class DataFlight {
    public String FlightNo = "";
    public String CarrierCode = "";
    public String Carrier = "";
    public String OriginOrDestination = "";
    public String AirportCode = "";
    public String FlightTime = "";
    public String FlightStatus = "";
    public String FlightStatusPunctuality = "";
    public String FlightID = "";
    public String DepartureDate = "";
    public String ArrivalDate = "";
    public String DepartsFrom = "";
    public String ArrivesAt = "";
    public String DataLastUpdated = "";
    public String FlightDuration = "";
    public String PlaneType = "";

    public String FlightArrival = "";

    public String DGateScheduled = "";
    public String DGateEstimated = "";
    public String DGateActual = "";

    public String DRunwayScheduled = "";
    public String DRunwayEstimated = "";
    public String DRunwayActual = "";

    public String AGateScheduled = "";
    public String AGateEstimated = "";
    public String AGateActual = "";

    public String ARunwayScheduled = "";
    public String ARunwayEstimated = "";
    public String ARunwayActual = "";

    public String DepartureGate = "";
    public String DepartureTerminal = "";
    public String ArrivalGate = "";
    public String ArrivalTerminal = "";
    public String ArrivalBaggage = "";

    /**
     * Nothing in this class links GroupingName and GroupingID or checks them; callers keep them
     * consistent.
     */
    public String GroupingName = "";
    public long GroupingID = 0;
    /**
     * No range is enforced on this int; it starts at 0.
     */
    public int DepartureOrArrival = 0;
    public boolean AdBanner = false;
}
