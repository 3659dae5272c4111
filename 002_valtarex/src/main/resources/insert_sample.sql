-- The replication engine's own data for this server as the hub (SymmHubMngr.registerTables, with
-- $(oid) the server's MachineGUID): its node, with its registration open, which the engine takes
-- at its next pull.
INSERT INTO sym_node (node_id, node_group_id, external_id, registration_enabled)
  SELECT '$(oid)', 'HUB', '$(oid)', 1 WHERE NOT EXISTS (SELECT 1 FROM sym_node WHERE node_id = '$(oid)');
