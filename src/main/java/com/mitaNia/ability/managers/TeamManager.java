/*
 * Tracks named teams and who is on them using two maps that must stay in step: team name to member
 * UUIDs, and player UUID to team name. Every method that changes membership updates both maps, so
 * a player is on at most one team. The linked collections keep teams in creation order and members
 * in the order they joined. Lookups return read-only views.
 */
package com.mitaNia.ability.managers;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TeamManager {

    private final Map<String, Set<UUID>> teams = new LinkedHashMap<>();
    private final Map<UUID, String> playerTeam = new HashMap<>();

    public boolean createTeam(String name) {
        if (teams.containsKey(name)) return false;
        teams.put(name, new LinkedHashSet<>());
        return true;
    }

    public boolean deleteTeam(String name) {
        // The reverse entry of each member is dropped, so getTeam and isSameTeam stop seeing the
        // deleted team.
        Set<UUID> members = teams.remove(name);
        if (members == null) return false;
        for (UUID uuid : members) {
            playerTeam.remove(uuid);
        }
        return true;
    }

    public boolean addPlayer(String teamName, UUID playerUuid) {
        Set<UUID> team = teams.get(teamName);
        if (team == null) return false;

        String oldTeam = playerTeam.get(playerUuid);
        // Moving a player takes them out of their old team first. Adding someone to the team they
        // are already on removes them and adds them again, which puts them last in the member
        // order.
        if (oldTeam != null && teams.containsKey(oldTeam)) {
            teams.get(oldTeam).remove(playerUuid);
        }

        team.add(playerUuid);
        playerTeam.put(playerUuid, teamName);
        return true;
    }

    public boolean removePlayer(String teamName, UUID playerUuid) {
        Set<UUID> team = teams.get(teamName);
        if (team == null || !team.contains(playerUuid)) return false;
        team.remove(playerUuid);
        playerTeam.remove(playerUuid);
        return true;
    }

    public boolean isSameTeam(UUID a, UUID b) {
        String teamA = playerTeam.get(a);
        // Players with no team are never on the same team as anyone, not even themselves.
        if (teamA == null) return false;
        return teamA.equals(playerTeam.get(b));
    }

    public String getTeam(UUID uuid) {
        return playerTeam.get(uuid);
    }

    public Set<UUID> getTeamMembers(String teamName) {
        // An unknown team gives an empty set instead of null.
        return Collections.unmodifiableSet(teams.getOrDefault(teamName, Collections.emptySet()));
    }

    public Set<String> getTeamNames() {
        return Collections.unmodifiableSet(teams.keySet());
    }

    public boolean teamExists(String name) {
        return teams.containsKey(name);
    }
}
