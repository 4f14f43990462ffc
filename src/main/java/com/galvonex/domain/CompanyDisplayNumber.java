package com.galvonex.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers a company shows to callers.
 */
public class CompanyDisplayNumber {
    public String companyName;
    public List<String> phones = new ArrayList<>();
}
