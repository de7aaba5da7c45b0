package com.dravotro.inspectionmanager.add_asset_model;

import java.util.ArrayList;

/**
 * One entry of ProductUserList: a job function and the person ids of the users holding it.
 */
public class CompanyJobFunctions {

    private ArrayList<String> users = new ArrayList<>();

    public ArrayList<String> getUsers() {
        return users;
    }
}
