/*
 * Holds one list row's data: its kind, display name, address, admin ports, login account, password
 * and protocol flag. Equality and hash use only name, address and the two ports, so account,
 * password, protocol and type never affect equals, hashing or list removal. For example, two
 * history rows with the same address but different accounts are equal, since both have a null name
 * and 0 ports.
 */
package com.zalvono.dsphoto;

import com.zalvono.dsphoto.ProfileActivity.ProfileType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProfileModel
{
    private ProfileType  type;
    private String       name;
    private String       address;
    private long         adminHttpPort;
    private long         adminHttpsPort;
    private String       account;
    private String       password;
    private boolean      isHttps;

    public ProfileType getType()
    {
        return type;
    }

    public void setType(final ProfileType type) {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }
    public void setName(final String name)
    {
        // Strings are compared by reference, so a different object with the same text is still
        // assigned.
        if (this.name != name)
        {
            this.name = name;
        }
    }

    public String getAddress()
    {
        return address;
    }
    public void setAddress(final String address)
    {
        if (this.address != address)
        {
            this.address = address;
        }
    }

    public long getAdminHttpPort()
    {
        return adminHttpPort;
    }

    public void setAdminHttpPort(final long adminHttpPort)
    {
        if (this.adminHttpPort != adminHttpPort)
        {
            this.adminHttpPort= adminHttpPort;
        }
    }

    public long getAdminHttpsPort()
    {
        return adminHttpsPort;
    }

    public void setAdminHttpsPort(final long adminHttpsPort)
    {
        if (this.adminHttpsPort != adminHttpsPort)
        {
            this.adminHttpsPort = adminHttpsPort;
        }
    }

    public String getAccount()
    {
        return account;
    }
    public void setAccount(String account)
    {
        if(this.account!=account)
            this.account = account;
    }

    public String getPassword()
    {
        return password;
    }
    public void setPassword(String password)
    {
        if (this.password != password)
            this.password = password;
    }

    public boolean isHttps()
    {
        return isHttps;
    }
    public void  setHttps(boolean https)
    {
        if(this.isHttps!= https)
            this.isHttps = https;
    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, so equal models always hash alike; 17 and 31 are
        // the builder's seed and multiplier.
        return new HashCodeBuilder(17, 31).append(name).append(address).append(adminHttpPort).append(adminHttpsPort).hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        // isAssignableFrom also accepts subclasses of ProfileModel, which are compared on the same
        // four fields.
        if (o != null && ProfileModel.class.isAssignableFrom(o.getClass()))
        {
            final ProfileModel profileModel = (ProfileModel) o;
            return new EqualsBuilder().append(name, profileModel.getName())
                                      .append(address, profileModel.getAddress())
                                      .append(adminHttpPort, profileModel.getAdminHttpPort())
                                      .append(adminHttpsPort, profileModel.getAdminHttpsPort())
                                      .isEquals();
        }
        return false;
    }
}
