/*
 * Serializable pair of a city id string and a city name.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class CityModel implements Serializable {
    /*  "city_id": "460100",
        "name": "海口市"*/
    public String city_id;
    public String name;
}
